/*
 * Lets the user edit a group's name, notice and icon, then saves the changes to the server and the
 * local group table. onCreate fills the form from the Group passed in the starting intent and ties
 * the validator to the save button's enabled state. groupIcon offers camera or album, and
 * onActivityResult sends either choice through the crop screen, then keeps the cropped file's path
 * in groupIconUrl. saveClick posts the form, uploads the icon when one was cropped, and on the
 * server's reply updates GroupDB and returns a result. groupDB is opened in onCreate and closed in
 * onDestroy.
 */
package com.pelvelio.coolstart.chatdetails;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.util.ArrayMap;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.pelvelio.coolstart.annotation.ViewById;
import com.pelvelio.coolstart.annotation.ViewUtils;
import com.pelvelio.coolstart.common.ImagePattern;
import com.pelvelio.coolstart.common.pojo.Group;
import com.pelvelio.coolstart.common.pojo.PhotoType;
import com.pelvelio.coolstart.compment.CoolDialog;
import com.pelvelio.coolstart.compment.StatusBar;
import com.pelvelio.coolstart.login.TextChangeListener;
import com.pelvelio.coolstart.myspace.CutImageActivity;
import com.pelvelio.coolstart.sqlite.GroupDB;
import com.pelvelio.coolstart.util.FileUtils;
import com.pelvelio.coolstart.util.MultipartEntity;
import com.pelvelio.coolstart.util.MultipartRequest;
import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.TextRule;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.sql.SQLException;
import java.util.Map;

/**
 * 修改群资料
 */
public class GroupUpdateDateActivity extends CoolBaseActivity {

	@ViewById(R.id.save_But)
	private Button saveBut;

	@ViewById(R.id.update_groupIcon)
	private ImageView update_groupIcon;

	/**
	 * The 1 to 12 character rule here and the 1 to 200 rule on the notice both feed the listener
	 * set in onCreate, so either field failing disables saving.
	 */
	@ViewById(R.id.update_groupName)
	@TextRule(order = 0, maxLength = 12, minLength = 1)
	private EditText updategroupName;

	@ViewById(R.id.update_groupBrief)
	@TextRule(order = 0, maxLength = 200, minLength = 1)
	private EditText updategroupBrief;

	@ViewById(R.id.update_Group_top)
	private StatusBar statusBar;

	/**
	 * Absolute path of the cropped image from CutImageActivity; it stays null until a crop
	 * returns, and a non-null value is what makes saveClick send an icon name and upload the file.
	 */
	private String groupIconUrl;

	private Bitmap iconBitmap;

	private GroupDB groupDB;

	private Validator validator;

	private App app;

	/**
	 * Set just before the camera starts so the CAMERA result can pass this file's path on to the
	 * cropper.
	 */
	private File photo;

	private CoolDialog dialog;

	/**
	 * Request codes for onActivityResult; a CAMERA or ALBUM result leads on to a CUTIMAGE request.
	 */
	private final static int CAMERA = 1;
	private final static int ALBUM = 2;
	private final static int CUTIMAGE = 3;

	private Group group;

	// 是否上传头像
	private boolean hasUploadIcon = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cool_chat_details_update_activity);
		ViewUtils.inject(this);
		groupDB = new GroupDB(this);
		try {
			// A failed open is only printed and the screen still loads.
			groupDB.open();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		app = (App) getApplication();
		validator = new Validator(this);

		// The starting intent must carry a serialized Group under "group"; its id, type, name and
		// notice are reused by every later request.
		group = (Group) getIntent().getExtras().getSerializable("group");
		updategroupName.setText(group.getName());
		updategroupBrief.setText(group.getNotice());

		// Medium-size icon address, used only when the group already has an icon; otherwise the
		// built-in crowd picture is shown.
		String mImageUrl = "http://www.groupapp.example/facade/" + group.getIconUrl(ImagePattern.Icon.M.getValue());
		if (group.getIcon() != null) {
			this.getBitmapUtils().display(update_groupIcon, mImageUrl);
		} else {
			update_groupIcon.setImageBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_crowd));
		}

		validator.setValidationListener(new Validator.ValidationListener() {

			@Override
			public void preValidation() {

			}

			@Override
			public void onValidationCancelled() {

			}

			@Override
			public void onSuccess() {
				// Validation success turns the save button on with its normal background; failure
				// turns it off with the input-style background.
				saveBut.setEnabled(true);
				saveBut.setBackgroundResource(R.drawable.cool_shape);
			}

			@Override
			public void onFailure(View failedView, Rule<?> failedRule) {
				saveBut.setEnabled(false);
				saveBut.setBackgroundResource(R.drawable.cool_input_shape);
			}
		});

		// One listener on both fields, so any edit revalidates the whole form.
		TextChangeListener listener = new TextChangeListener(validator);
		updategroupName.addTextChangedListener(listener);
		updategroupBrief.addTextChangedListener(listener);
		// 初始进入允许验证
		validator.validateAsync();

		statusBar.setOnBackEvent(new StatusBar.OnBackEventListener() {

			@Override
			public boolean onBack(View view) {
				GroupUpdateDateActivity.this.finish();
				return true;
			}
		});
	}

	public void groupIcon(View view) {
		// Kept in a field so the CUTIMAGE branch can hide the dialog once a cropped image is
		// shown.
		dialog = new CoolDialog(this, R.style.Custom_Progress);
		dialog.show(R.layout.cool_profile_change_icon);
		View panel = dialog.getPanel();

		Button cancel = (Button) panel.findViewById(R.id.change_icon_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dialog.hide();
			}
		});

		Button camera = (Button) panel.findViewById(R.id.change_icon_camera);
		camera.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

				// 指定调用相机拍照后照片的储存路径
				photo = FileUtils.getOutFile(getApplicationContext());
				// Because the camera is given this Uri as EXTRA_OUTPUT, it writes the photo to the
				// file instead of returning it in the result intent.
				Uri uri = Uri.fromFile(photo);

				intent.putExtra("orientation", 0);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				startActivityForResult(intent, CAMERA);
			}
		});

		Button album = (Button) panel.findViewById(R.id.change_icon_album);
		album.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 打开相册选择图片
				try {
					Intent intent = new Intent();
					intent.setClass(GroupUpdateDateActivity.this, ChoosePicActivity.class);
					startActivityForResult(intent, ALBUM);
				} catch (Exception e) {
					Log.e("Tag", "选择相册出错", e);
				}
			}
		});
	}

	// 获得相机/相册回调的照片
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// CAMERA results often come with null data because of EXTRA_OUTPUT, so CAMERA passes this
		// check whatever data holds.
		if (data != null || requestCode == CAMERA) {
			switch (requestCode) {
				case ALBUM:// 通过相册选择照片
					Intent intent = new Intent();
					// The picker's chosen path arrives under "filePath" and goes to the cropper
					// under the same key.
					intent.putExtra("filePath", data.getStringExtra("filePath"));
					intent.setClass(GroupUpdateDateActivity.this, CutImageActivity.class);
					startActivityForResult(intent, CUTIMAGE);
					break;

				case CAMERA:// 通过相机拍照
					// A cancelled capture gives a non-OK result, so no crop starts.
					if (photo != null && resultCode == Activity.RESULT_OK) {
						Intent cropIntent = new Intent();
						cropIntent.putExtra("filePath", photo.getAbsolutePath());
						cropIntent.setClass(GroupUpdateDateActivity.this, CutImageActivity.class);
						startActivityForResult(cropIntent, CUTIMAGE);
					}
					break;
				case CUTIMAGE:// 进入剪切后回调图片
					groupIconUrl = data.getStringExtra("filePath");
					if (data != null && groupIconUrl != null) {
						try {
							// The decoded bitmap is only a preview; saving works from the file
							// path.
							Bitmap bitmap = BitmapFactory.decodeStream(new FileInputStream(new File(groupIconUrl)));
							update_groupIcon.setImageBitmap(bitmap);
							if (dialog != null) {
								dialog.hide();
							}
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
					}
					break;
			}
		}
	}

	/**
	 * 上传图标
	 * 
	 * @param groupId
	 *            群Id
	 */
	private void uploadIcon(final String groupId) {
		String uploadUpload = "http://www.groupapp.example/facade/uploadHeadPhotoByIos.do";
		// 数据以流的形式传送
		MultipartEntity multipartEntity = new MultipartEntity();

		// 将图片转换成BinaryPart
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			// 将bitmap 解析到流中
			Bitmap iconBitmap = BitmapFactory.decodeStream(new FileInputStream(new File(groupIconUrl)));
			// The image is decoded and re-encoded as JPEG at quality 100, so the bytes sent are a
			// re-encoding, not the file's original bytes.
			iconBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// Keeps the text after the last separator, e.g. "/sdcard/crop/a1.jpg" gives "a1.jpg";
		// saveClick derives its "icon" value the same way.
		String fileName = groupIconUrl.substring(groupIconUrl.lastIndexOf(File.separator) + 1, groupIconUrl.length());
		multipartEntity.addBinaryPart(fileName, baos.toByteArray());
		multipartEntity.addStringPart("modular", PhotoType.GROUP.getName());
		// The group id is sent in the field named "userId".
		multipartEntity.addStringPart("userId", groupId);

		// 路径，方式，错误处理
		addQueue(new MultipartRequest(Request.Method.POST, uploadUpload, multipartEntity, new Response.Listener<String>() {
			public void onResponse(String path) {
				Log.e("error", path);
				// Any reply other than the literal text "null" deletes the local cropped file;
				// groupIconUrl still holds its path.
				if (!"null".equals(path)) {
					File file = new File(groupIconUrl);
					if (file.exists() && file.isFile()) {
						file.delete();
					}
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError volleyError) {
				Toast.makeText(GroupUpdateDateActivity.this.getApplicationContext(), R.string.network_exception, Toast.LENGTH_SHORT).show();

			}
		}));
	}

	/**
	 * 保存click
	 * 
	 * @param view
	 */
	public void saveClick(View view) {
		String url = "http://www.groupapp.example/userweb/group/updateGroup";
		// the details screen gets the new data, and this screen closes, once the server has taken it
		final Intent intent = new Intent(this, GroupDetActivity.class);

		// The update request and the icon upload are queued separately, so neither waits for the
		// other to finish.
		addQueue(new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				// Only id, name and icon file name go to the local table; the notice is sent to
				// the server but not stored here.
				Group g = new Group();
				g.setId(group.getId());
				g.setName(updategroupName.getText().toString());
				g.setIcon(groupIconUrl == null ? null : groupIconUrl.substring(groupIconUrl.lastIndexOf(File.separator) + 1));
				groupDB.updateGroupById(g);
				// The extras on this intent are added at the end of saveClick; Volley delivers
				// responses later on the main thread, so they are already in place here.
				setResult(1, intent);
				finish();
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(getApplicationContext(), R.string.network_exception, Toast.LENGTH_SHORT).show();
			}
		}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Fields sent are id, type, name and notice, plus icon only when a new image was
				// cropped.
				Map<String, String> params = new ArrayMap<String, String>();
				params.put("id", group.getId());
				// 获取到icon
				if (groupIconUrl != null) {
					String fileName = groupIconUrl.substring(groupIconUrl.lastIndexOf(File.separator) + 1, groupIconUrl.length());
					params.put("icon", fileName);
				}
				params.put("type", String.valueOf(group.getType()));
				params.put("name", updategroupName.getText().toString());
				params.put("notice", updategroupBrief.getText().toString());

				return params;
			}

		});

		Bundle bundle = new Bundle();
		bundle.putString("groupName", updategroupName.getText().toString());
		bundle.putString("groupNotice", updategroupBrief.getText().toString());
		if (groupIconUrl != null) {
			uploadIcon(group.getId());

		}
		// Always present in the result, and null when no new icon was chosen.
		bundle.putString("groupIcon", groupIconUrl);

		intent.putExtras(bundle);
	}

	@Override
	protected void onDestroy() {
		if (groupDB != null) {
			// Closes the database opened in onCreate before the activity is destroyed.
			groupDB.close();
		}

		super.onDestroy();
	}
}
