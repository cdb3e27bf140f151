/*
 * Final registration step: choose an avatar, gender and nickname, then create the account. The
 * avatar comes from the camera or from ChoosePicActivity, always passes through CutImageActivity,
 * and sets filePath and hasUploadIcon. The finish button checks the inputs in order and posts the
 * registration. On success it reads userId from the JSON reply and saves the phone number, an
 * encoded password and the user id through App.saveAsShare. It then starts UploadIconService with
 * the same generated file name that was sent to the server, returns result code 2 to step 2, and
 * closes. The single dialog field holds either the picker dialog or the progress dialog.
 */
package com.pelvelio.coolstart.login;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pelvelio.coolstar.choosepic.ChoosePicActivity;
import com.pelvelio.coolstart.App;
import com.pelvelio.coolstart.CoolBaseActivity;
import com.pelvelio.coolstart.R;
import com.pelvelio.coolstart.annotation.AfterCreate;
import com.pelvelio.coolstart.annotation.ViewById;
import com.pelvelio.coolstart.annotation.ViewUtils;
import com.pelvelio.coolstart.common.util.StringUtil;
import com.pelvelio.coolstart.compment.CoolDialog;
import com.pelvelio.coolstart.compment.CoolSwitch;
import com.pelvelio.coolstart.compment.RoundImageView;
import com.pelvelio.coolstart.compment.StatusBar;
import com.pelvelio.coolstart.myspace.CutImageActivity;
import com.pelvelio.coolstart.rongyun.io.rong.util.GsonUtil;
import com.pelvelio.coolstart.service.UploadIconService;
import com.pelvelio.coolstart.util.Base64Encoder;
import com.pelvelio.coolstart.util.FileUtils;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * 注册第三步，设置头像
 */
public class RegistActivityStep3 extends CoolBaseActivity {
	
	// 相机
	private static final int CAMERA = 1;
		
	// 相册中选择
	private static final int ALBUM = 2;

	// 裁剪的Activity
	private static final int CUTIMAGE = 3;

	/**
	 * Target file for the camera image. It is set just before the camera launches and checked for
	 * null when the result arrives.
	 */
	private File photo;

	@ViewById(value = R.id.space_icon)
	private RoundImageView icon;

	@ViewById(value = R.id.man)
	private CoolSwitch man;

	@ViewById(value = R.id.femal)
	private CoolSwitch femal;

	@ViewById(value = R.id.nickname)
	private EditText nickname;

	@ViewById(value = R.id.regist_statusbar)
	private StatusBar statusBar;

	@ViewById(value = R.id.next_finish)
	private Button finiButton;
	
	@ViewById(value = R.id.login_man_text)
	private TextView manText;
	
	@ViewById(value = R.id.login_femal_text)
	private TextView femalText;

	/**
	 * Shared by changeIcon (picker) and registUserInfo (progress); whichever was assigned last is
	 * the one onActivityResult and onDestroy dismiss.
	 */
	private CoolDialog dialog;
	
	private String cellphone;
	
	private String password;
	
	// 标记是否已经选择头像
	private boolean hasUploadIcon = false;
	
	/**
	 * Path of the cropped image. It is required before submitting, and its extension is reused in
	 * the uploaded file name.
	 */
	private String filePath;
	
	private Bitmap iconBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cool_regist_step3);
		cellphone = getIntent().getStringExtra("cellphone");
		password = getIntent().getStringExtra("password");
		ViewUtils.inject(this);
	}

	@AfterCreate
	private void initGender() {
		// Tapping the unselected switch selects it, clears the other and swaps the label colours,
		// so at most one gender is selected. Tapping the already selected switch only clears the
		// other one and returns true.
		man.setOnChangeSelected(new CoolSwitch.OnChangeSelectedListener() {
			public boolean change(View widget) {
				boolean changed = false;
				if (!man.isSelected()) {
					man.setSelectedStatus(true);
					femal.setSelectedStatus(false);
					femalText.setTextColor(getResources().getColor(R.color.cool_time));
					manText.setTextColor(getResources().getColor(R.color.cool_gender));
				} else {
					femal.setSelectedStatus(false);
					changed = true;
				}
				return changed;
			}
		});

		femal.setOnChangeSelected(new CoolSwitch.OnChangeSelectedListener() {
			public boolean change(View widget) {
				boolean changed = false;
				if (!femal.isSelected()) {
					femal.setSelectedStatus(true);
					man.setSelectedStatus(false);
					femalText.setTextColor(getResources().getColor(R.color.cool_gender));
					manText.setTextColor(getResources().getColor(R.color.cool_time));
				} else {
					man.setSelectedStatus(false);
					changed = true;
				}
				return changed;
			}
		});
	}
	
	@AfterCreate
	public void addListener(){
		statusBar.setOnBackEvent(new StatusBar.OnBackEventListener(){
			@Override
			public boolean onBack(View v) {
				RegistActivityStep3.this.finish();
				return true;
			}
		});
	}

	@AfterCreate(step = 7)
	private void registUser() {
		finiButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Checks run in order, with one toast for the first failure: avatar, empty
				// nickname, nickname too long, no gender. A trimmed nickname of 15 characters is
				// already rejected, so 14 is the maximum.
				if (hasUploadIcon == false || RegistActivityStep3.this.filePath==null) {
					Toast.makeText(getApplicationContext(), R.string.login_absent_icon, Toast.LENGTH_SHORT).show();
				} else if (nickname.getText().toString().trim().length() == 0) {
					Toast.makeText(getApplicationContext(), R.string.login_absent_nickname, Toast.LENGTH_SHORT).show();
				} else if (nickname.getText().toString().trim().length() >= 15) {
					Toast.makeText(getApplicationContext(), "昵称不要超过15个字符",Toast.LENGTH_SHORT).show();
				} else if("0".equals(getGender())){
					Toast.makeText(getApplicationContext(), "请选择性别",Toast.LENGTH_SHORT).show();
				} else {
					// Disabled to block duplicate registrations; only the error listener enables
					// it again, because success closes the screen.
					finiButton.setEnabled(false);
					registUserInfo();
				}
			}
		});
	}
	
	
	/**
	 * 提交设置的用户信息
	 */
	private void registUserInfo() {
		dialog = CoolDialog.show(RegistActivityStep3.this, "正在完成注册，请稍候", false,
				null);
		dialog.show();
		String url = "https://app-server.example/userweb/user/regist";
		// Server-side icon name: a fresh UUID plus the extension after the last dot of filePath,
		// e.g. ".../crop.jpg" gives the UUID followed by ".jpg".
		final String fileName = StringUtil.getUUId()
				+ filePath.substring(filePath.lastIndexOf("."),
						filePath.length());

		StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			public void onResponse(String result) {
				// 解析返回的用户id
				Type mapType = new TypeToken<Map<String, String>>() {
				}.getType();
				// The reply is expected to be a JSON object of strings; only its "userId" entry is
				// used.
				Map<String, String> resultMap = (Map<String, String>) GsonUtil.fromJson(result,
						mapType);

				App application = (App) getApplication();
				// The stored password is StringUtil.xorEncode(password), and its bytes are then
				// Base64-encoded; the plain password goes only into the POST body.
				String passwordString = Base64Encoder.encode(StringUtil
						.xorEncode(password).getBytes());
				// 保存用户信息在本地
				Map<String, String> map = new HashMap<String, String>();
				map.put("cellphone", cellphone);
				map.put("pwd", passwordString);
				map.put("userId", resultMap.get("userId"));
				// Saving comes before the upload and result steps below, which read the user id,
				// cellphone and pwd back by the same keys.
				application.saveAsShare(map);

				// 开启服务上传图片
				uploadIcon(fileName);

				Intent intent = new Intent();
				intent.putExtra("cellphone", getKeyFromShare("cellphone"));
				intent.putExtra("pwd", getKeyFromShare("pwd"));
				// Result code 2 is the value step 2 looks for to pass the data up and close
				// itself.
				setResult(2, intent);

				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				RegistActivityStep3.this.finish();
			}
		}, new Response.ErrorListener() {
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(getApplicationContext(),
						R.string.network_exception, Toast.LENGTH_SHORT).show();
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				finiButton.setEnabled(true);
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("cellphone", cellphone);
				params.put("password", password);
				params.put("sex", getGender());
				params.put("nickName", nickname.getText().toString().trim());
				// The same fileName goes to UploadIconService, so the name the server records
				// matches the uploaded file.
				params.put("icon", fileName);
				return params;
			}
		};
		addQueue(request);

	}
	
	
	/**
	 * 开启上传图片服务
	 */
	private void uploadIcon(String fileName) {
		Intent intent = new Intent();
		intent.putExtra("iconName", fileName);
		intent.putExtra("userId", getSavedUserId());
		intent.putExtra("filePath", filePath);
		intent.setClass(this, UploadIconService.class);
		startService(intent);
	}
	
	/**
	 * Codes: "2" man, "1" female, "0" none. If both were somehow selected, man wins; "0" blocks
	 * submission.
	 */
	private String getGender(){
		String gender = "0";
		if(man.isSelected()){
			gender = "2";
		}else if(femal.isSelected()){
			gender = "1";
		}
		return gender;
	}

	/**
	 * Opens the picker dialog with cancel, camera and album buttons; each choice returns through
	 * onActivityResult.
	 */
	public void changeIcon(View view) {
		dialog = new CoolDialog(this, R.style.Custom_Progress);
		dialog.show(R.layout.cool_profile_change_icon);
		View panel = dialog.getPanel();
		
		Button cancel = (Button) panel.findViewById(R.id.change_icon_cancel);
		cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.hide();
			}
		});

		Button camera = (Button) panel.findViewById(R.id.change_icon_camera);
		camera.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent takePhotoIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);

				photo = FileUtils.getOutFile(getApplicationContext());
				Uri u = Uri.fromFile(photo);
				takePhotoIntent.putExtra("orientation", 0);
				// With EXTRA_OUTPUT the camera writes the image to photo, and the returned Intent
				// may be null, which onActivityResult allows for CAMERA.
				takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, u);
				startActivityForResult(takePhotoIntent, CAMERA);
			}
		});

		Button album = (Button) panel.findViewById(R.id.change_icon_album);
		album.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(RegistActivityStep3.this,
						ChoosePicActivity.class);
				// Limits the album picker to a single image.
				intent.putExtra("max", 1);
				startActivityForResult(intent, ALBUM);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Null data is accepted only for CAMERA. Otherwise a cancelled album pick with no data
		// skips everything and leaves the picker dialog open.
		if (data != null || requestCode == CAMERA) {
			dialog.dismiss();
			Intent intent;
			switch (requestCode) {
			// 拍照预览
			case CAMERA:
				// The crop step starts only on RESULT_OK, so a cancelled capture does nothing
				// more.
				if (photo != null && resultCode == RESULT_OK) {
					intent = new Intent();
					intent.putExtra("filePath", photo.getAbsolutePath());
					intent.setClass(this, CutImageActivity.class);
					startActivityForResult(intent, CUTIMAGE);
				}
				break;

			// 相册
			case ALBUM:
				intent = new Intent();
				intent.putExtra("filePath", data.getStringExtra("filePath"));
				intent.setClass(this, CutImageActivity.class);
				startActivityForResult(intent, CUTIMAGE);
				break;

			// 获取裁剪后的图片路径
			case CUTIMAGE:
				// The cropped path is decoded to show a preview. hasUploadIcon is set after the
				// try, so it becomes true even when the file cannot be opened.
				filePath = data.getStringExtra("filePath");
				try {
					iconBitmap = BitmapFactory.decodeStream(new FileInputStream(
							new File(filePath)));
					icon.setImageBitmap(iconBitmap);
				} catch (FileNotFoundException ex) {
					ex.printStackTrace();
				}
				hasUploadIcon = true;
				break;
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses whichever dialog is still attached when the screen is destroyed, whether it is
		// the picker or the progress dialog.
		if(dialog != null){
			dialog.dismiss();
		}
	}
}
