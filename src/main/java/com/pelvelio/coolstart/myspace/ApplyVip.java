/*
 * Runs a screen where a user applies for VIP status by entering a real name and ID card number and
 * attaching a photo taken with the camera or picked from the album. A chosen picture is previewed
 * at small size and marks the form ready. Submitting runs the validator, then rescales the picture
 * and posts it with the text fields as a multipart request. When the incoming status extra is 0,
 * the screen instead fetches the existing record and shows it read-only with its stored photo. One
 * dialog field is reused for the picture chooser panel and the upload progress, and is closed on
 * destroy.
 */
package com.pelvelio.coolstart.myspace;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pelvelio.coolstar.choosepic.ChoosePicActivity;
import com.pelvelio.coolstart.CoolBaseActivity;
import com.pelvelio.coolstart.R;
import com.pelvelio.coolstart.annotation.AfterCreate;
import com.pelvelio.coolstart.annotation.ViewById;
import com.pelvelio.coolstart.annotation.ViewUtils;
import com.pelvelio.coolstart.compment.CoolDialog;
import com.pelvelio.coolstart.rongyun.io.rong.util.GsonUtil;
import com.pelvelio.coolstart.util.FileUtils;
import com.pelvelio.coolstart.util.MultipartEntity;
import com.pelvelio.coolstart.util.MultipartRequest;
import com.google.gson.reflect.TypeToken;
import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.Validator.ValidationListener;
import com.mobsandgeeks.saripaar.annotation.TextRule;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.lang.reflect.Type;

public class ApplyVip extends CoolBaseActivity {
	/**
	 * Validated first (order 1); it must be two to ten characters, otherwise the rule's message is
	 * shown in a toast.
	 */
	@ViewById(R.id.realname)
	@TextRule(order = 1, minLength = 2, maxLength = 10, message = "请输入真实姓名")
	private EditText realName;
	/**
	 * Checked second; any text from one to twenty characters passes, and no digit pattern is
	 * applied.
	 */
	@ViewById(R.id.cardId)
	@TextRule(order = 2, minLength = 1, maxLength = 20, message = "请输入正确身份证号")
	private EditText cardId;
	@ViewById(R.id.upload_card)
	private ImageView uploadCard;
	@ViewById(R.id.applyvip_close)
	private ImageButton closeBt;
	@ViewById(R.id.vip_submit)
	private Button submit;
	@ViewById(R.id.preview_photo)
	private ImageView previewCard;
	@ViewById(R.id.upload_layout)
	private LinearLayout uploadLayout;
	@ViewById(R.id.apply_view)
	private TextView applyView;
	@ViewById(R.id.auditng_view)
	private TextView auditView;
	/**
	 * File handed to the camera as its output target, and read back when the camera result
	 * arrives.
	 */
	private File photo;
	/**
	 * Path of the picture last shown in the preview, from either source; the upload reads the file
	 * and takes its name from this path.
	 */
	private String photoPath;
	private CoolDialog dialog;
	private static final int CAMERA = 1;
	private static final int ALBUM = 2;
	/**
	 * Set only after showImage decodes a picture, and onSuccess checks it before allowing
	 * submission.
	 */
	private boolean hasUploadIcon = false;
	private Validator validator;
	/**
	 * Comes from the launching intent and defaults to 2; only the value 0 switches the screen to
	 * showing an existing record.
	 */
	private int status;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cool_space_applyvip);
		status = getIntent().getIntExtra("status", 2);
		ViewUtils.inject(this);
	}

	@AfterCreate
	private void initValidator() {
		// The validator checks the TextRule annotations on the fields and reports the outcome to
		// the listener below.
		validator = new Validator(this);
		validator.setValidationListener(new ValidationListener() {

			@Override
			public void preValidation() {

			}

			@Override
			public void onValidationCancelled() {

			}

			@Override
			public void onSuccess() {
				if (hasUploadIcon) {
					// Disabled so repeated taps cannot queue a second upload; it is enabled again
					// only on the failure paths in uploadApplyToServer.
					submit.setClickable(false);
					uploadApplyToServer();
				} else {
					// The fields are valid but no picture has been previewed yet, so a centred
					// toast asks for the ID photo.
					Toast toast = Toast.makeText(getApplicationContext(),
							"请上传手持身份证照片", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}

			}

			@Override
			public void onFailure(View failedView, Rule<?> failedRule) {
				// 验证失败
				Toast toast = Toast.makeText(getApplicationContext(),
						failedRule.getFailureMessage(), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		});
	}
	@AfterCreate
	private void getApplyInfo(){
		// Read-only mode: the apply view is swapped for the audit view, and the saved record is
		// requested for the current user.
		if(status==0){
			applyView.setVisibility(View.GONE);
			auditView.setVisibility(View.VISIBLE);
			String url= "https://www.app-server.example/facade/"
					+ getSavedUserId()+"/findVipRecord";
			StringRequest myRequest = new StringRequest(Method.GET,
					url, new Listener<String>() {

						@Override
						public void onResponse(String response) {
							try {
								Type type = new TypeToken<com.pelvelio.coolstart.common.pojo.ApplyVip>() {
								}.getType();

								com.pelvelio.coolstart.common.pojo.ApplyVip vipRecord = (com.pelvelio.coolstart.common.pojo.ApplyVip) GsonUtil.fromJson(
												response, type);
								// Locks the fields and hides every upload and submit control
								// before filling them in, so the record cannot be submitted again.
								realName.setEnabled(false);
								realName.setTextColor(getResources().getColor(R.color.cool_login_hint_color));
								cardId.setEnabled(false);
								cardId.setTextColor(getResources().getColor(R.color.cool_login_hint_color));
								submit.setVisibility(View.GONE);
								uploadCard.setVisibility(View.GONE);
								uploadLayout.setVisibility(View.GONE);
								realName.setText(vipRecord.getRealName());
								cardId.setText(vipRecord.getCardId());
								// The stored photo URL is built from the user id and the record's
								// pic name.
								getBitmapUtils().display(previewCard, "https://www.app-server.example/facade/"
										+ getSavedUserId()+"/vipPhoto/l/"+vipRecord.getPic());
								
							} catch (Exception e) {
								// Any parse or display failure is only logged, and the screen
								// stays as already set.
								Log.e("applyVip", "解析出错", e);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Toast.makeText(getApplicationContext(),
									R.string.network_exception, Toast.LENGTH_SHORT).show();
						}
					});
			addQueue(myRequest);
		}
		
	}
	@AfterCreate
	private void addSubmitLitener() {
		submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Runs asynchronously; the result goes to the listener set in initValidator.
				validator.validateAsync();
			}
		});
	}

	@AfterCreate
	private void addColseListener() {
		closeBt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	private void uploadApplyToServer() {
		dialog = CoolDialog.show(ApplyVip.this, "正在上传，请稍候",
				false, null);
		dialog.show();
		String url = "https://www.app-server.example/facade/applyVip";
		MultipartEntity multipartEntity = new MultipartEntity();
		BitmapFactory.Options options = new BitmapFactory.Options();
		// 不去读取实际的像素数，然后其它信息是在options中
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(photoPath, options);
		// The first pass only filled in width and height; the real decode then uses a sample size
		// chosen from them for a 1500 by 1500 target.
		options.inJustDecodeBounds = false;
		options.inSampleSize = FileUtils.calculateInSampleSize(options, 1500,
				1500);
		try {
			Bitmap iconBitmap = BitmapFactory.decodeStream(
					new FileInputStream(new File(photoPath)), null, options);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Re-encoded as lossless PNG whatever the source format, so the uploaded bytes differ
			// from the file on disk.
			iconBitmap.compress(CompressFormat.PNG, 100, baos);
			// The file name is everything after the last separator, so /sdcard/DCIM/a.jpg gives
			// a.jpg; it names the binary part and is also sent as pic.
			String fileName = photoPath.substring(
					photoPath.lastIndexOf(File.separator) + 1,
					photoPath.length());
			multipartEntity.addBinaryPart(fileName, baos.toByteArray());
			multipartEntity.addStringPart("userId", getSavedUserId());
			multipartEntity.addStringPart("cardId", cardId.getText().toString());
			multipartEntity.addStringPart("realName", realName.getText()
					.toString());
			multipartEntity.addStringPart("pic", fileName);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		MultipartRequest request = new MultipartRequest(Method.POST,
				url, multipartEntity, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Counts as success only when the body is all digits and above zero: "15"
						// succeeds, while "0" or "error" fails.
						if (response.matches("\\d+") && Integer.parseInt(response) > 0) {
							Toast.makeText(getApplicationContext(),
									"提交成功，我们将在7个工作日内完成审核", Toast.LENGTH_SHORT).show();
							dialog.hide();
							Intent data = new Intent();
							// Returns flag 5 to the caller with RESULT_OK before closing.
							data.putExtra("flag", 5);
							setResult(RESULT_OK, data);
							finish();
						} else {
							Toast.makeText(getApplicationContext(),
									"提交失败，请重试", Toast.LENGTH_SHORT).show();
							dialog.hide();
							submit.setClickable(true);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(getApplicationContext(),
								R.string.network_exception, Toast.LENGTH_SHORT).show();
						dialog.hide();
						submit.setClickable(true);
					}
				});
		addQueue(request);

	}

	// 拍照或者选择本地照片
	public void changeCard(View v) {
		// Replaces any earlier dialog reference with the chooser panel; onActivityResult hides it
		// when a result comes back.
		dialog = new CoolDialog(ApplyVip.this,
				R.style.Custom_Progress);
		dialog.show(R.layout.cool_profile_change_icon);
		View panel = dialog.getPanel();
		Button cancel = (Button) panel.findViewById(R.id.change_icon_cancel);
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.hide();
			}

		});
		Button camera = (Button) panel.findViewById(R.id.change_icon_camera);
		camera.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// A new output file is made on each tap, so the path is known here rather than
				// read from the result intent.
				photo = FileUtils.getOutFile(getApplicationContext());
				Uri u = Uri.fromFile(photo);
				intent.putExtra("orientation", 0);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
				startActivityForResult(intent, CAMERA);
			}
		});
		Button album = (Button) panel.findViewById(R.id.change_icon_album);
		album.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(ApplyVip.this, ChoosePicActivity.class);
				// Limits the picker to one picture, whose path comes back in the filePath extra.
				intent.putExtra("max", 1);
				startActivityForResult(intent, ALBUM);
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Camera results go ahead even with null data, because the picture is found through the
		// photo field; album results need data to get the path.
		if (data != null || requestCode == CAMERA) {
			dialog.hide();
			switch (requestCode) {
			case CAMERA:
				// A cancelled capture leaves photoPath and the preview unchanged.
				if (photo != null && resultCode == RESULT_OK) {
					photoPath = photo.getAbsolutePath();
					showImage(photoPath);
				}
				break;
			case ALBUM:
				photoPath = data.getStringExtra("filePath");
				showImage(photoPath);
				break;

			}
		}
	}

	/**
	 * Uses the same two-pass decode as the upload but aims at 320 by 320 for the preview; the file
	 * is opened twice because the bounds pass reads through the first stream.
	 */
	private void showImage(String picPath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// 不去读取实际的像素数，然后其它信息是在options中
		options.inJustDecodeBounds = true;
		try {
			BitmapFactory.decodeStream(
					new FileInputStream(new File(picPath)), null, options);
			options.inJustDecodeBounds = false;
			options.inSampleSize = FileUtils.calculateInSampleSize(options, 320,
					320);
			Bitmap iconBitmap = BitmapFactory.decodeStream(
					new FileInputStream(new File(picPath)), null, options);
			previewCard.setImageBitmap(iconBitmap);
			// Set only after a successful decode; a missing file skips this line, so the flag
			// keeps its earlier value.
			hasUploadIcon = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		// Covers whichever dialog is current, chooser or progress, so none outlives the activity.
		if (dialog != null) {
			dialog.dismiss();
		}
		super.onDestroy();
	}
}
