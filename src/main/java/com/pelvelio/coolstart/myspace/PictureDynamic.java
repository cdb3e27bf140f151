/*
 * Lets the user gather photos from the camera or an album picker, shows them in a grid and posts
 * them, with an optional description, as one multipart request. The list field holds the chosen
 * paths, newest first, followed by a "default" marker that the adapter draws as the add button.
 * onActivityResult grows, trims or replaces that list, and the grid reads it directly. On publish,
 * getMutipartEntity shrinks each image and fills photoNames and namedPhotos. After a successful
 * reply, sendLargPic passes those same paths and names, with the returned dynamicId, to
 * SendPicService.
 */
package com.pelvelio.coolstart.myspace;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelvelio.coolstar.choosepic.ChoosePicActivity;
import com.pelvelio.coolstart.App;
import com.pelvelio.coolstart.CoolBaseActivity;
import com.pelvelio.coolstart.R;
import com.pelvelio.coolstart.annotation.AfterCreate;
import com.pelvelio.coolstart.annotation.ViewById;
import com.pelvelio.coolstart.annotation.ViewUtils;
import com.pelvelio.coolstart.common.util.StringUtil;
import com.pelvelio.coolstart.compment.CoolDialog;
import com.pelvelio.coolstart.compment.CoolGridView;
import com.pelvelio.coolstart.compment.StatusBar;
import com.pelvelio.coolstart.rongyun.io.rong.util.GsonUtil;
import com.pelvelio.coolstart.service.SendPicService;
import com.pelvelio.coolstart.util.FileUtils;
import com.pelvelio.coolstart.util.MultipartEntity;
import com.pelvelio.coolstart.util.MultipartRequest;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.core.BitmapSize;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

/**
 * 发表照片动态
 * 
 */
public class PictureDynamic extends CoolBaseActivity {

	/**
	 * Request codes that onActivityResult uses to tell the camera, the album picker and the viewer
	 * apart.
	 */
	private static final int CAMERA = 1;
	private static final int ALBUM = 2;
	private static final int VIEWPIC = 3;
	/**
	 * Target file for the camera shot. It is set before the camera starts so that onActivityResult
	 * can read it even when the camera returns no data.
	 */
	private File photo;
	private CoolDialog dialog;
	/**
	 * Photo paths shown in the grid, with "default" as the last entry while there is room. It is
	 * created in setPhotos, so the other methods assume that has already run.
	 */
	private LinkedList<String> list;
	private PhotoAdapter adapter;

	@ViewById(R.id.description_dynamic)
	private EditText desciption;

	@ViewById(R.id.publish_dynamic)
	private Button publishBt;
	@ViewById(R.id.my_photos)
	private CoolGridView gridView;

	@ViewById(R.id.addpicture_statusbar)
	private StatusBar statusBar;

	/**
	 * Gets one generated name per encoded image and goes to SendPicService next to the paths of
	 * those images (namedPhotos). Both are emptied each time the entity is built.
	 */
	private ArrayList<String> photoNames = new ArrayList<String>();
	private ArrayList<String> namedPhotos = new ArrayList<String>();

	private CoolDialog uploadDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cool_discover_addpicture);
		ViewUtils.inject(this);
	}

	@AfterCreate
	private void setBackListener() {
		statusBar.setOnBackEvent(new StatusBar.OnBackEventListener() {

			@Override
			public boolean onBack(View v) {
				setResult(Activity.RESULT_OK, null);
				finish();
				return true;
			}
		});
	}

	@AfterCreate
	private void setPhotos() {
		list = new LinkedList<String>();
		list.addLast("default");
		adapter = new PhotoAdapter();
		gridView.setAdapter(adapter);
	}

	@AfterCreate
	private void publishDynamic() {
		publishBt.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// The click is fired and clickability turned off on every touch event, but publish
				// runs only on ACTION_UP. A list of size 1 holds only the "default" marker, so
				// nothing would be sent.
				view.performClick();
				publishBt.setClickable(false);
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					if (list.size() == 1) {
						Toast.makeText(getApplicationContext(),
								R.string.discover_limit_photo_error,
								Toast.LENGTH_SHORT).show();
					} else
						publish();
					break;
				}
				return true;
			}

			private void publish() {
				uploadDialog = CoolDialog.show(PictureDynamic.this,
						"正在上传，请稍候", false, null);
				// The request, including the image decoding inside getMutipartEntity, is built on
				// this same thread 50 ms after the upload dialog is shown.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						final String addAndroidPhotoDynamic = "http://api.example/facade/addAndroidPhotoDynamic.do";
						MultipartRequest request = new MultipartRequest(
								Request.Method.POST, addAndroidPhotoDynamic,
								getMutipartEntity(200, 200),
								new Response.Listener<String>() {

									@Override
									public void onResponse(String response) {
										try {
											Type type = (new TypeToken<Map<String, Object>>() {
											}).getType();
											// The reply is parsed into a generic map, where JSON
											// numbers come back as Double. That is why dynamicId
											// is unboxed and narrowed, for example 1234.0 becomes
											// 1234L.
											Map<String, Object> result = (Map<String, Object>) GsonUtil
													.fromJson(response, type);
											if (result.get("result") != null && (Boolean) result.get("result")) {
												Intent intent = new Intent();
												intent.putExtra("flag", 2);
												// flag 2 in the result tells the caller that a photo
												// post was made. The dialog is hidden before the
												// larger images are handed to the service and the
												// screen closes.
												setResult(Activity.RESULT_OK,
														intent);
												uploadDialog.hide();
												sendLargPic((long) ((double) ((Double) result
																.get("dynamicId"))));
												finish();
											} else {
												Toast.makeText(
														getApplicationContext(),
														"亲，上传失败了",
														Toast.LENGTH_SHORT)
														.show();
												uploadDialog.hide();
											}
										} catch (Exception e) {
											// Parse errors and a missing dynamicId are only logged
											// here, and the upload dialog is closed.
											Log.e("tag", "完成出错", e);
											uploadDialog.hide();
										}
									}
								}, new Response.ErrorListener() {

									@Override
									public void onErrorResponse(
											VolleyError error) {
										uploadDialog.hide();
										Toast.makeText(
												getApplicationContext(),
												R.string.network_exception,
												Toast.LENGTH_SHORT).show();
									}
								});

						addQueue(request);
					}
				}, 50);
			}
		});
	}

	/**
	 * Keeps only the list entries that getMutipartEntity managed to encode. Both methods walk list
	 * in the same order, so photos lines up index by index with photoNames as long as list has not
	 * changed in between.
	 */
	private void sendLargPic(long dynamicId) {
		Intent intent = new Intent();
		intent.putExtra("dynamicId", dynamicId);
		intent.putExtra("userId", getSavedUserId());
		intent.setClass(PictureDynamic.this, SendPicService.class);
		ArrayList<String> photos = new ArrayList<String>();
		for (String filePath : list) {
			if (namedPhotos.contains(filePath)) {
				photos.add(filePath);
			}
		}
		intent.putStringArrayListExtra("photos", photos);
		intent.putStringArrayListExtra("photoNames",photoNames);
		startService(intent);
	}

	/**
	 * Each photo is decoded twice. The first pass reads only its bounds, so that
	 * FileUtils.calculateInSampleSize can pick a sample size for the maxWidth by maxHeight limit.
	 * The second pass decodes the downsampled bitmap, which is written as JPEG at quality 100.
	 */
	private MultipartEntity getMutipartEntity(final int maxWidth,
			final int maxHeight) {
		MultipartEntity multipartEntity = new MultipartEntity();
		photoNames.clear();
		namedPhotos.clear();
		for (String filePath : list) {
			ByteArrayOutputStream out = null;
			if (!"default".equals(filePath)) {
				try {
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inJustDecodeBounds = true;
					Bitmap resource = BitmapFactory.decodeStream(
							new FileInputStream(new File(filePath)), null, opts);
					opts.inSampleSize = FileUtils.calculateInSampleSize(opts,
							maxWidth, maxHeight);
					opts.inJustDecodeBounds = false;

					resource = BitmapFactory.decodeStream(new FileInputStream(
							new File(filePath)), null, opts);
					out = new ByteArrayOutputStream();
					resource.compress(Bitmap.CompressFormat.JPEG, 100, out);
					// The upload name is a UUID plus the original extension with its dot, so
					// "/sdcard/a.jpg" becomes the UUID followed by ".jpg". A path with no dot
					// makes substring throw. That image is then caught and left out of both lists
					// and the request.
					String fileName = StringUtil.getUUId()
							+ filePath.substring(filePath.lastIndexOf("."),
									filePath.length());
					// Name and path are added together only after encoding succeeds, which keeps
					// photoNames and namedPhotos the same length.
					photoNames.add(fileName);
					namedPhotos.add(filePath);
					multipartEntity.addBinaryPart(fileName, out.toByteArray());
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (out != null) {
						try {
							out.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}

		// The description part is sent only when the text is not blank after trimming.
		if (desciption.getText().toString().trim().length() > 0)
			multipartEntity.addStringPart("description", desciption.getText()
					.toString().trim());
		multipartEntity.addStringPart("userId", getSavedUserId());
		multipartEntity.addStringPart("dynamicType", "0");
		return multipartEntity;
	}

	/**
	 * The picker dialog is created once and reused. Its three buttons get new listeners each time
	 * it is shown.
	 */
	public void selectPhoto() {
		if (dialog == null) {
			dialog = new CoolDialog(PictureDynamic.this, R.style.Custom_Progress);
		}
		dialog.show(R.layout.cool_profile_change_icon);
		View panel = dialog.getPanel();

		Button cancel = (Button) panel.findViewById(R.id.change_icon_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.hide();
			}
		});

		Button camera = (Button) panel.findViewById(R.id.change_icon_camera);
		camera.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes its image to this file through EXTRA_OUTPUT, and photo is
				// remembered for the CAMERA result.
				photo = FileUtils.getOutFile(getApplicationContext());
				Uri u = Uri.fromFile(photo);
				intent.putExtra("orientation", 0);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
				startActivityForResult(intent, CAMERA);
			}

		});

		Button album = (Button) panel.findViewById(R.id.change_icon_album);
		album.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(PictureDynamic.this,
						ChoosePicActivity.class);
				// Limits how many more pictures the album may return. For example, three photos
				// plus the marker make size 4, which allows 5 more.
				intent.putExtra("max", 9 - list.size());
				startActivityForResult(intent, ALBUM);
			}
		});
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A camera result often comes back with no Intent, so CAMERA is handled even when data is
		// null. The other codes need data.
		if (data != null || requestCode == CAMERA) {
			ArrayList<String> photos;
			switch (requestCode) {
			case CAMERA:
				try {
					if (photo != null && resultCode != Activity.RESULT_CANCELED) {
						list.addFirst(photo.getAbsolutePath());
						// Past 8 entries the last one is dropped, which is the "default" marker
						// whenever it is still present. The add button then disappears once the
						// grid is full.
						if (list.size() > 8) {
							list.removeLast();
						}
						adapter.notifyDataSetChanged();
						if (dialog != null)
							dialog.hide();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case ALBUM:
				boolean flag = false;
				// The picker may return a list under "filePaths" or a single path under
				// "filePath". Paths already in list are skipped, and a toast reports them.
				photos = data.getStringArrayListExtra("filePaths");
				if (photos != null) {
					String pohoto;
					for (Iterator<String> i = photos.iterator(); i.hasNext();) {
						pohoto = i.next();
						if (!isRepeat(pohoto))
							list.addFirst(pohoto);
						else
							flag = true;
					}
				} else {
					String stringExtra = data.getStringExtra("filePath");
					if (stringExtra != null) {
						if (!isRepeat(stringExtra))
							list.addFirst(stringExtra);
						else
							flag = true;
					}
				}
				
				if (flag)
					Toast.makeText(getApplicationContext(), "有重复图片", Toast.LENGTH_SHORT).show();
				// Only one entry is removed here, however many photos were added above.
				if (list.size() > 8) {
					list.removeLast();
				}
				dialog.hide();
				adapter.notifyDataSetChanged();
				break;
			case VIEWPIC:
				// The viewer returns the remaining paths. The list is rebuilt from them, and the
				// "default" marker is put back at the end.
				photos = data.getStringArrayListExtra("photoPaths");
				list.clear();
				for (String photoPath : photos) {
					list.add(photoPath);
				}
				list.addLast("default");
				adapter.notifyDataSetChanged();
				break;
			}
		}
	}

	/**
	 * Fits four square cells across the screen, between two outer margins and three gaps. For
	 * example, (1080 − 2×30 − 3×10) / 4 gives 247 after integer division.
	 */
	private int caculatePhotoWidth() {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		return (displayMetrics.widthPixels
				- getResources().getDimensionPixelOffset(
						R.dimen.picture_publish_horizontal_margin)
				* 2 - getResources().getDimensionPixelOffset(
				R.dimen.trace_image_margin_photos)
				* 3) / 4;
	}

	/**
	 * Duplicates are found by exact path string, so the same file reached through two different
	 * paths counts as new.
	 */
	private boolean isRepeat(String photoPath) {
		boolean isExsit = false;
		for (String path : list) {
			if(path.equals(photoPath)) {
				isExsit = true;
				break;
			}
		}
		return isExsit;
	}

	/**
	 * Dismisses every dialog this screen may still hold, so none outlives the activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (dialog != null)
			dialog.dismiss();
		if(coolDialog != null) {
			coolDialog.dismiss();
		}
		if (uploadDialog != null)
			uploadDialog.dismiss();
	}

	/**
	 * Reads the outer list on every call and holds no copy of it, so notifyDataSetChanged is
	 * enough after list changes.
	 */
	class PhotoAdapter extends BaseAdapter {

		private App context;

		public PhotoAdapter() {
			context = (App) getApplicationContext();
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			ViewHolder holder;
			if (view == null) {
				view = LayoutInflater.from(context).inflate(
						R.layout.cool_space_photo, parent, false);
				holder = new ViewHolder();
				holder.photo = (ImageView) view.findViewById(R.id.photo);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			// Real photos get a square cell sized by caculatePhotoWidth and open the viewer when
			// tapped. The "default" entry shows the add image and opens selectPhoto.
			String filePath = (String) getItem(position);
			if (!"default".equals(filePath)) {
				try {
					ViewGroup.LayoutParams params = view.getLayoutParams();
					params.width = caculatePhotoWidth();
					params.height = params.width;
					view.setLayoutParams(params);
					BitmapDisplayConfig bigPicDisplayConfig = new BitmapDisplayConfig();
					bigPicDisplayConfig.setBitmapMaxSize(new BitmapSize(
							params.width, params.width));
					context.getBitmapUtils().display(holder.photo, filePath,
							bigPicDisplayConfig);
					holder.photo.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							try {
								// The array has list.size() slots. Skipping the trailing marker
								// leaves its slot null, and position still matches the photo's
								// index because the marker comes last.
								String[] photoPaths = new String[list.size()];
								int i = 0;
								for (String string : list) {
									if(!"default".equals(string))
										photoPaths[i++] = string;
								}
								Intent intent = new Intent();
								intent.setClass(PictureDynamic.this,
										ViewChoosePictureActivity.class);
								Bundle bundle = new Bundle();
								bundle.putStringArray("photoPaths",
										photoPaths);
								bundle.putInt("index", position);
								intent.putExtras(bundle);
								startActivityForResult(intent, VIEWPIC);
							} catch (Exception e) {
								Log.e("pictDyanmic", "启动大图模式出错", e);
							}
						}
					});
				} catch (OutOfMemoryError error) {
				}
			} else {
				holder.photo.setImageResource(R.drawable.app_btn);
				holder.photo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						selectPhoto();
					}
				});
			}
			return view;
		}
	}

	/**
	 * Caches the cell's ImageView so that recycled views skip findViewById.
	 */
	private class ViewHolder {
		private ImageView photo;
	}
}
