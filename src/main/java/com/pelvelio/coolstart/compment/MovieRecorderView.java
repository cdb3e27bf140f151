/*
 * Records a short clip from the camera into a new mp4 and can play it back on the same surface.
 * The surface callback opens the preview and tears everything down when the surface goes. record()
 * starts MediaRecorder while a Timer advances the progress bar once per second. Camera, recorder,
 * player and timer are shared fields, and each release method nulls its field so it can safely run
 * again.
 */
package com.pelvelio.coolstart.compment;

import android.content.Context;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 录视频：上面是相机预览(也用来回放录好的视频)，下面是录制进度条。
 * record 开始录制，每秒计时一次，录满 RECORD_MAX_TIME 秒自动停止并回调 onRecordFinish；
 * 录好的文件是 图片目录/coolstar/VIDEO_时间.mp4。
 */
@SuppressWarnings("deprecation")
public class MovieRecorderView extends LinearLayout implements MediaRecorder.OnErrorListener {

	private static final String TAG = "MovieRecorderView";

	/** 最长录制时间(秒) */
	private static final int RECORD_MAX_TIME = 10;
	/** 想要的视频尺寸(横向)，实际取相机支持的最接近的 */
	private static final int VIDEO_WIDTH = 640;
	private static final int VIDEO_HEIGHT = 480;

	private SurfaceView mSurfaceView;
	private SurfaceHolder mSurfaceHolder;
	private ProgressBar mProgressBar;

	/**
	 * Null whenever the camera is closed; initCamera uses this to avoid opening it twice.
	 */
	private Camera mCamera;
	/**
	 * Non-null only between a successful initRecord and its release; the timer task checks it to
	 * ignore ticks that arrive after stopping.
	 */
	private MediaRecorder mMediaRecorder;
	private MediaPlayer mMediaPlayer;
	private Timer mTimer;

	private OnRecordFinishListener mOnRecordFinishListener;

	// 已录制的秒数
	private int mTimeCount;
	// 录制的文件
	private File mVecordFile;
	// 相机支持的视频尺寸中选定的
	private int mVideoWidth = VIDEO_WIDTH;
	private int mVideoHeight = VIDEO_HEIGHT;

	public MovieRecorderView(Context context) {
		this(context, null);
	}

	public MovieRecorderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mSurfaceView = new SurfaceView(context);
		addView(mSurfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		mProgressBar.setMax(RECORD_MAX_TIME);
		addView(mProgressBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mSurfaceHolder = mSurfaceView.getHolder();
		mSurfaceHolder.addCallback(new SurfaceHolder.Callback() {

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				try {
					// The first preview starts here, so the camera is only opened once the surface
					// exists.
					initCamera();
				} catch (IOException e) {
					Log.e(TAG, "打开相机出错", e);
				}
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				// When the surface goes, the player and the camera lose their display, so both are
				// released; the listener is not told.
				freeMediaPlayerResource();
				stop();
			}
		});
	}

	/**
	 * 录制结束和回放的回调
	 */
	public interface OnRecordFinishListener {
		/** 录满最长时间，自动停止 */
		void onRecordFinish();

		/** 回放结束 */
		void onPlayFinish();

		/** 回放开始 */
		void onStartPlay();
	}

	/**
	 * 打开相机并在 SurfaceView 上预览(已打开则不再打开)
	 */
	private void initCamera() throws IOException {
		if (mCamera != null) {
			return;
		}
		mCamera = Camera.open();
		Camera.Parameters parameters = mCamera.getParameters();
		// Chosen before the preview size is set, so preview and recording use one supported size.
		chooseVideoSize(parameters);
		parameters.setPreviewSize(mVideoWidth, mVideoHeight);
		List<String> focusModes = parameters.getSupportedFocusModes();
		// Continuous video focus is used only when the camera lists it; otherwise the default
		// focus mode stays.
		if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
		}
		mCamera.setParameters(parameters);
		// 竖屏
		mCamera.setDisplayOrientation(90);
		// The 90-degree turn above affects only what is shown; the recorded file is rotated
		// separately through setOrientationHint.
		mCamera.setPreviewDisplay(mSurfaceHolder);
		mCamera.startPreview();
	}

	/**
	 * 在相机支持的预览尺寸中选最接近 640x480 的，作为预览和视频的尺寸
	 */
	private void chooseVideoSize(Camera.Parameters parameters) {
		List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
		if (sizes == null || sizes.isEmpty()) {
			return;
		}
		int best = Integer.MAX_VALUE;
		for (Camera.Size size : sizes) {
			// The distance is the sum of the width and height gaps. From 1280x720, 640x480 and
			// 352x288 the gaps are 880, 0 and 480, so 640x480 wins; on a tie the earlier size
			// stays.
			int diff = Math.abs(size.width - VIDEO_WIDTH) + Math.abs(size.height - VIDEO_HEIGHT);
			if (diff < best) {
				best = diff;
				mVideoWidth = size.width;
				mVideoHeight = size.height;
			}
		}
	}

	/**
	 * 释放相机
	 */
	private void freeCameraResource() {
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	/**
	 * 新建录制文件：图片目录/coolstar/VIDEO_时间.mp4
	 */
	private void createRecordFile() throws IOException {
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				"coolstar");
		// A failed mkdirs throws, so record() aborts before any recorder is set up.
		if (!dir.exists() && !dir.mkdirs()) {
			throw new IOException("创建视频目录失败: " + dir.getPath());
		}
		mVecordFile = new File(dir, "VIDEO_" + System.currentTimeMillis() + ".mp4");
	}

	/**
	 * 配置并开始录制
	 */
	private void initRecord() throws IOException {
		mMediaRecorder = new MediaRecorder();
		mMediaRecorder.reset();
		// The camera must be unlocked before MediaRecorder can take it over with setCamera.
		mCamera.unlock();
		mMediaRecorder.setCamera(mCamera);
		mMediaRecorder.setOnErrorListener(this);
		mMediaRecorder.setPreviewDisplay(mSurfaceHolder.getSurface());
		// MediaRecorder needs this order: sources, then output format, then encoders and size,
		// then output file, prepare and start. Reordering throws IllegalStateException.
		mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
		mMediaRecorder.setVideoSize(mVideoWidth, mVideoHeight);
		mMediaRecorder.setVideoEncodingBitRate(1024 * 1024);
		// 竖屏录制，播放时转 90 度
		mMediaRecorder.setOrientationHint(90);
		mMediaRecorder.setOutputFile(mVecordFile.getAbsolutePath());
		mMediaRecorder.prepare();
		mMediaRecorder.start();
	}

	/**
	 * 开始录制；每秒计时，录满 RECORD_MAX_TIME 秒时停止并回调 onRecordFinish
	 */
	public void record(final OnRecordFinishListener onRecordFinishListener) {
		this.mOnRecordFinishListener = onRecordFinishListener;
		// Any playback is stopped first, since recording shows on the same surface.
		freeMediaPlayerResource();
		try {
			initCamera();
			createRecordFile();
			initRecord();
		} catch (Exception e) {
			Log.e(TAG, "开始录制出错", e);
			// Only the recorder is released on failure; a camera opened above stays open for
			// preview.
			releaseRecord();
			return;
		}
		mTimeCount = 0;
		mProgressBar.setProgress(0);
		mTimer = new Timer();
		// Timer runs on its own thread, so post hands each tick to the UI thread, where the
		// progress bar and stop() are used.
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				post(new Runnable() {
					@Override
					public void run() {
						// Without this check, a tick queued just before stop() would keep counting
						// after recording ended.
						if (mMediaRecorder == null) {
							return;
						}
						mTimeCount++;
						mProgressBar.setProgress(mTimeCount);
						// The first tick comes at 1 s and one follows every second, so the tenth
						// tick ends a 10-second recording.
						if (mTimeCount >= RECORD_MAX_TIME) {
							stop();
							if (mOnRecordFinishListener != null) {
								mOnRecordFinishListener.onRecordFinish();
							}
						}
					}
				});
			}
		}, 1000, 1000);
	}

	/**
	 * 停止录制并释放录制器和相机；没在录制时只释放
	 */
	public void stop() {
		// Order matters: stop the recorder, release it, then release the camera it was using.
		stopRecord();
		releaseRecord();
		freeCameraResource();
	}

	private void stopRecord() {
		mProgressBar.setProgress(0);
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if (mMediaRecorder != null) {
			mMediaRecorder.setOnErrorListener(null);
			try {
				mMediaRecorder.stop();
			} catch (RuntimeException e) {
				// 刚开始就停止时没有录到数据，stop 会抛异常；这样的文件不可用
				Log.e(TAG, "停止录制出错", e);
			}
		}
	}

	private void releaseRecord() {
		if (mMediaRecorder != null) {
			mMediaRecorder.release();
			mMediaRecorder = null;
		}
	}

	/**
	 * 已录制的秒数
	 */
	public int getTimeCount() {
		return mTimeCount;
	}

	/**
	 * 录制的文件，还没录过时为 null
	 */
	public File getmVecordFile() {
		return mVecordFile;
	}

	/**
	 * 在预览区播放录好的视频，开始和结束时回调 onStartPlay、onPlayFinish
	 */
	public void preViewVideo() {
		freeMediaPlayerResource();
		try {
			mMediaPlayer = new MediaPlayer();
			// With nothing recorded, mVecordFile is null; the resulting exception is caught below
			// and only logged.
			mMediaPlayer.setDataSource(mVecordFile.getAbsolutePath());
			mMediaPlayer.setDisplay(mSurfaceHolder);
			mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					if (mOnRecordFinishListener != null) {
						mOnRecordFinishListener.onPlayFinish();
					}
				}
			});
			mMediaPlayer.prepare();
			mMediaPlayer.start();
			if (mOnRecordFinishListener != null) {
				mOnRecordFinishListener.onStartPlay();
			}
		} catch (Exception e) {
			Log.e(TAG, "播放视频出错", e);
			freeMediaPlayerResource();
		}
	}

	/**
	 * 从头重播录好的视频
	 */
	public void resPreviewVideo() {
		if (mMediaPlayer == null) {
			preViewVideo();
			return;
		}
		// Reuses the prepared player, so a finished clip plays again from the start without
		// preparing.
		mMediaPlayer.seekTo(0);
		mMediaPlayer.start();
		if (mOnRecordFinishListener != null) {
			mOnRecordFinishListener.onStartPlay();
		}
	}

	/**
	 * 释放播放器
	 */
	public void freeMediaPlayerResource() {
		if (mMediaPlayer != null) {
			mMediaPlayer.setOnCompletionListener(null);
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			}
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	/**
	 * 重新录制：丢掉录好的文件，重新打开相机预览
	 */
	public void reRecord() throws IOException {
		freeMediaPlayerResource();
		if (mVecordFile != null) {
			// The field is nulled so preViewVideo has nothing to play until a new recording is
			// made.
			mVecordFile.delete();
			mVecordFile = null;
		}
		mTimeCount = 0;
		// Opens a fresh preview only if the camera was closed, for example after stop(); an open
		// camera is left as it is.
		initCamera();
	}

	@Override
	public void onError(MediaRecorder mr, int what, int extra) {
		Log.e(TAG, "录制出错 what=" + what + " extra=" + extra);
		// A recorder error ends recording like stop(), but it leaves the camera open and calls no
		// listener.
		stopRecord();
		releaseRecord();
	}
}
