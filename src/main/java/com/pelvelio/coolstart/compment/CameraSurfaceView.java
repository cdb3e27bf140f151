/*
 * Shows an already opened camera's preview on this view's surface. It registers itself as the
 * holder callback in the constructor, so preview starts when the surface appears, restarts on a
 * size change and stops when the surface goes. The caller keeps ownership of the camera and must
 * open it before the surface is created.
 */
package com.pelvelio.coolstart.compment;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * 相机预览：界面出现时把相机的预览显示在这里，界面消失时停止预览。
 * 相机由调用者打开和释放。
 */
@SuppressWarnings("deprecation")
public class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

	private static final String TAG = "CameraSurfaceView";

	private Camera camera;

	public CameraSurfaceView(Context context, Camera camera) {
		super(context);
		this.camera = camera;
		getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (Exception e) {
			// Failures are only logged, so a preview that cannot start leaves the view blank.
			Log.e(TAG, "启动相机预览出错", e);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// 尺寸变化时重新开始预览
		try {
			camera.stopPreview();
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (Exception e) {
			Log.e(TAG, "重启相机预览出错", e);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// 相机可能已被界面释放(onPause)，此时停止预览会抛异常
		try {
			camera.stopPreview();
		} catch (Exception e) {
			Log.e(TAG, "停止相机预览出错", e);
		}
	}
}
