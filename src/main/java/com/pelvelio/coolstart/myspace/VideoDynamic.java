/*
 * Records a short video while a button is held, previews it, and uploads it with a cover frame as
 * one multipart POST. Pressing starts the recorder view. Releasing, or the recorder's own finish
 * callback, posts a message to the handler, which stops recording and switches the screen to
 * preview. The publish button then puts the cover JPEG, the video bytes and form fields into one
 * request. The isFinish flag is cleared when instance state is saved and set again in onResume, so
 * the preview switch does not run in between.
 */
package com.pelvelio.coolstart.myspace;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.pelvelio.coolstart.CoolBaseActivity;
import com.pelvelio.coolstart.R;
import com.pelvelio.coolstart.annotation.AfterCreate;
import com.pelvelio.coolstart.annotation.ViewById;
import com.pelvelio.coolstart.annotation.ViewUtils;
import com.pelvelio.coolstart.compment.CoolDialog;
import com.pelvelio.coolstart.compment.MovieRecorderView;
import com.pelvelio.coolstart.compment.MovieRecorderView.OnRecordFinishListener;
import com.pelvelio.coolstart.util.MultipartEntity;
import com.pelvelio.coolstart.util.MultipartRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 发表动态视频
 */
@SuppressWarnings("deprecation")
public class VideoDynamic extends CoolBaseActivity {

	@ViewById(R.id.addvideo_close)
	private ImageButton closeBt;
	@ViewById(R.id.rerecord)
	private Button reRecordBt;
	@ViewById(R.id.replay_tv)
	private Button replayBt;
	@ViewById(R.id.tv_publish)
	private ImageButton publishTv;
	@ViewById(R.id.start_camera)
	private ImageButton startCamera;
	@ViewById(R.id.movieRecorderView)
	private MovieRecorderView mRecorderView;

	@ViewById(R.id.media_control)
	private LinearLayout controlor;

	@ViewById(R.id.surface_mask)
	private RelativeLayout mask;

	/**
	 * Created only when publish is pressed; onDestroy dismisses it if it exists.
	 */
	private CoolDialog uploadDialog;

	/**
	 * True while the activity is resumed and false from onSaveInstanceState until the next
	 * onResume; finishActivity acts only when it is true.
	 */
	private boolean isFinish = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 隐藏状态栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The window flags and pixel format are set before super.onCreate and setContentView.
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.cool_discover_addvideo);
		ViewUtils.inject(this);
	}

	@AfterCreate
	private void closeListener() {
		closeBt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mRecorderView.stop();
				VideoDynamic.this.finish();
			}
		});
	}

	@AfterCreate
	private void addListener() {
		// 播放录制的视频
		replayBt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mRecorderView.resPreviewVideo();
			}
		});
		// 重新录制
		reRecordBt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Rerecording returns the screen to capture mode by hiding the controls and
				// publish button and showing the record button; if the camera fails to restart,
				// the error is only logged and this layout stays.
				controlor.setVisibility(View.GONE);
				publishTv.setVisibility(View.GONE);
				startCamera.setVisibility(View.VISIBLE);
				try {
					mRecorderView.reRecord();
				} catch (IOException e) {
					Log.e("VideoDynamic", "启动摄像头出错", e);
				}
			}
		});

	}

	@AfterCreate
	private void startCamera() {
		startCamera.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// performClick is called because this listener consumes every touch by returning
				// true.
				v.performClick();
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Recording starts with onRecordListener, whose onRecordFinish also posts
					// message 1 if the recorder stops on its own.
					mRecorderView.record(onRecordListener);
					break;
				case MotionEvent.ACTION_UP:
					// A release after more than 1 of the recorder's time count goes to preview
					// through the handler; a count of 1 or less deletes the file, stops the
					// recorder and shows a too-short toast.
					if (mRecorderView.getTimeCount() > 1) {
						handler.sendEmptyMessage(1);
					} else {
						if (mRecorderView.getmVecordFile() != null) {
							mRecorderView.getmVecordFile().delete(); // 删除文件
						}
						mRecorderView.stop();
						Toast.makeText(getApplicationContext(), "视频录制时间太短",
								Toast.LENGTH_SHORT).show();
					}
				}
				return true;
			}
		});
	}

	// 显示预览和发表按钮
	private void showPreviewTv() {
		// Swaps the record button for publish and starts previewing the recording; each call sets
		// the publish listener again, replacing the previous one.
		publishTv.setVisibility(View.VISIBLE);
		startCamera.setVisibility(View.GONE);
		mRecorderView.preViewVideo();
		publishTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mRecorderView.freeMediaPlayerResource();
				uploadDialog = CoolDialog.show(VideoDynamic.this, "正在上传，请稍候",
						false, null);
				uploadDialog.show();
				String uploadVideo = "http://www.app-server.example/facade/addVideoDynamic.do";
				MultipartEntity multipartEntity = new MultipartEntity();
				String fileName = mRecorderView.getmVecordFile().getName();
				// 封面
				MediaMetadataRetriever retriever = new MediaMetadataRetriever();
				// The cover is a frame from the recorded file, compressed to JPEG at quality 100
				// into part "jpg"; any failure is only logged and the upload continues without it.
				try {
					retriever.setDataSource(mRecorderView.getmVecordFile()
							.getAbsolutePath());
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					Bitmap bitmap = retriever.getFrameAtTime();
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
					multipartEntity.addBinaryPart("jpg", baos.toByteArray());
				} catch (Exception e) {
					Log.e("VideoDynamic", "获取第一帧出错", e);
				}

				// 读取录制文件
				FileInputStream in = null;
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				try {
					in = new FileInputStream(mRecorderView.getmVecordFile());
					// The whole file is read into one buffer sized by available(). getName holds
					// no separator, so lastIndexOf gives -1 and the part name is the full name,
					// e.g. "clip.mp4".
					byte[] buffer = new byte[in.available()];
					in.read(buffer);
					out.write(buffer);
					multipartEntity.addBinaryPart(
							fileName.substring(
									fileName.lastIndexOf(File.separator) + 1,
									fileName.length()), buffer);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				// The cover field is the file name without its extension, e.g. "clip.mp4" becomes
				// "clip".
				multipartEntity.addStringPart(
						"cover",
						fileName.substring(0, fileName.lastIndexOf(".")));
				multipartEntity.addStringPart("userId", getSavedUserId());
				multipartEntity.addStringPart("height", "" + mRecorderView.getMeasuredWidth());
				multipartEntity.addStringPart("width", "" + mRecorderView.getMeasuredHeight());
				multipartEntity.addStringPart("dynamicType", "1");
				MultipartRequest request = new MultipartRequest(Method.POST,
						uploadVideo, multipartEntity,
						new Listener<String>() {
							@Override
							public void onResponse(String response) {
								// Success means "true" appears anywhere in the reply. The result
								// then carries flag 2 with RESULT_OK and the activity finishes;
								// any other reply only hides the dialog.
								if (response.indexOf("true") != -1) {
									Intent intent = new Intent();
									intent.putExtra("flag", 2);
									VideoDynamic.this.setResult(Activity.RESULT_OK, intent);
									uploadDialog.hide();
									VideoDynamic.this.finish();
								}
								uploadDialog.hide();
							}
						}, new ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								// On a network error the recording is kept, so publish can be
								// pressed again.
								uploadDialog.hide();
								Toast.makeText(getApplicationContext(), R.string.network_exception, Toast.LENGTH_SHORT).show();
							}
						});
				addQueue(request);
			}
		});
	}

	/**
	 * 录制完成回调
	 */
	private OnRecordFinishListener onRecordListener = new OnRecordFinishListener() {

		// Takes the same handler path as releasing the record button.
		@Override
		public void onRecordFinish() {
			handler.sendEmptyMessage(1);
		}

		@Override
		public void onPlayFinish() {
			// The playback controls are shown only after playback ends and hidden when it starts.
			controlor.setVisibility(View.VISIBLE);
		}

		@Override
		public void onStartPlay() {
			controlor.setVisibility(View.GONE);
		}
	};

	/**
	 * Every message leads to finishActivity whatever its what value, running on the thread that
	 * created the activity.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			finishActivity();
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		isFinish = true;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// With isFinish cleared, a message handled before onResume leaves the UI alone.
		isFinish = false;
		mRecorderView.stop();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (uploadDialog != null) {
			uploadDialog.dismiss();
		}
	}

	/**
	 * Stops recording and shows the preview only while isFinish is true; otherwise the message is
	 * dropped.
	 */
	private void finishActivity() {
		if (isFinish) {
			mRecorderView.stop();
			showPreviewTv();
		}
	}
}
