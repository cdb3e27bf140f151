/*
 * Runs a full-screen capture screen that either shows a live camera preview and takes a still, or
 * shows an image file passed in the "filePath" extra, then writes the result as a JPEG under a
 * "coolstar" folder in the public Pictures directory and returns its path. onResume picks the
 * camera or the file view, and the capture button makes pictureCallback fill captureMap. The ok
 * button then runs saveImageToFile. The fields camera, captureMap, filePath and showModle are
 * shared by all these steps. In icon mode the picture is cropped to a centred square, and in photo
 * mode it is kept whole.
 */
package com.pelvelio.coolstart.myspace;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pelvelio.coolstart.CoolBaseActivity;
import com.pelvelio.coolstart.R;
import com.pelvelio.coolstart.annotation.AfterCreate;
import com.pelvelio.coolstart.annotation.ViewById;
import com.pelvelio.coolstart.annotation.ViewUtils;
import com.pelvelio.coolstart.compment.CameraSurfaceView;
import com.pelvelio.coolstart.compment.CoolDialog;
import com.pelvelio.coolstart.compment.ShowTipsView;
import com.pelvelio.coolstart.compment.TouchView;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public class CameraCapture extends CoolBaseActivity {
	private static final String TAG = "CameraSurfaceView";
	private CameraSurfaceView surfaceView = null;
	@ViewById(R.id.cancel)
	private Button cancel;
	@ViewById(R.id.ok)
	private Button ok;
	@ViewById(R.id.operate_lay)
	private RelativeLayout operate_lay;
	@ViewById(R.id.capture)
	private ImageButton capture;
	@ViewById(R.id.capture_lay)
    private RelativeLayout capture_lay;
	@ViewById(R.id.quit)
	private Button quit;
	@ViewById(R.id.stoken)
	private ShowTipsView tipsView;
	/**
	 * Holds the input image path when one was passed in. getFilePath overwrites it with the new
	 * output path, and that value is what ok returns. Whether it is null also decides, in
	 * onResume, between showing the file and starting the camera.
	 */
	private String filePath;
	private DisplayMetrics dm;
	private CoolDialog dialog;
	// 文件类型
	private final int TYPE_FILE_IMAGE = 1;
	private final int TYPE_FILE_VEDIO = 2;
	// 相机对象
	private Camera camera = null;

	/**
	 * Set from the "type" extra. Photo mode keeps the full frame and skips writing when a file was
	 * passed in; icon mode crops to a square.
	 */
	private int showModle = 1;// 默认为1(TYPE_ICON)，2为TYPE_PHOTO
	public static final int TYPE_ICON = 1;
	public static final int TYPE_PHOTO = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 全屏显示
		getWindow()
				.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cool_camera_capture);
		dm = getResources().getDisplayMetrics();
		ViewUtils.inject(this);
	}

	@AfterCreate
	public void chooseDisplyMode() {
		// 判断是去绘图
		Intent intent = getIntent();
		// With an input file, cancel just leaves the screen. Without one, cancel discards the shot
		// by restarting the preview and swapping the layouts back, and quit leaves with
		// RESULT_CANCELED.
		if (intent.getExtras() != null
				&& intent.getStringExtra("filePath") != null) {
			filePath = intent.getExtras().getString("filePath");
			cancel.setText(R.string.space_camera_cancel);
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					quitCapture();
				}
			});
		} else {
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					camera.startPreview();
					capture_lay.setVisibility(View.VISIBLE);
					operate_lay.setVisibility(View.GONE);
				}
			});
			quit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					quitCapture();
				}
			});
		}
		// Only a positive "type" replaces the default, so a missing extra or 0 keeps TYPE_ICON.
		if (intent != null && intent.getIntExtra("type", 0) > 0) {
			showModle = intent.getIntExtra("type", 1);
		}
		if (showModle == TYPE_PHOTO) {
			tipsView.setVisibility(View.GONE);
		}
	}

	private void quitCapture() {
		setResult(RESULT_CANCELED);
		finish();
	}

	@AfterCreate(step = 1)
	public void addAction() {
		capture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cleared first so that ok refuses to save until the callback has delivered the
				// new shot, rather than saving a previous one.
				captureMap = null;
				// Only the JPEG callback is given. The camera stops its preview after taking a
				// picture, which is why cancel has to call startPreview again.
				camera.takePicture(null, null, pictureCallback);
				capture_lay.setVisibility(View.GONE);
				operate_lay.setVisibility(View.VISIBLE);
			}
		});
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// a shot is saved only once pictureCallback has delivered it
				if (filePath == null && captureMap == null) {
					return;
				}
				dialog = CoolDialog.show(CameraCapture.this, "请稍候", false,
						null);
				// The Handler is bound to the UI thread, so the save runs there 300 ms after the
				// dialog is shown. By then filePath holds the new output file, or the unchanged
				// input path in photo mode.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						saveImageToFile();
						Intent intent = new Intent();
						intent.putExtra("filePath", filePath);
						setResult(RESULT_OK, intent);
						dialog.hide();
						finish();
					}
				}, 300);
			}
		});
	}

	private Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			if (data == null) {
				Log.i("MyPicture", "picture taken data: null");
			} else {
				Log.i("MyPicture", "picture taken data: " + data.length);
			}

			// inSampleSize 2 halves each side, so a 3264x2448 JPEG decodes as 1632x1224.
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 2;
			if (showModle == TYPE_ICON) {
				Bitmap map = BitmapFactory.decodeByteArray(data, 0, data.length, options);
				Matrix matrix = new Matrix();
				matrix.setRotate(90);
				int width ;
				if(map.getWidth()>map.getHeight()){
					width = map.getHeight();
				} else {
					width = map.getWidth();
				}
				// The square side is the shorter edge: for 1632x1224 the side is 1224, the x
				// offset is (1632-1224)/2 = 204 and the y offset is 0, and the crop is then
				// rotated 90 degrees.
				captureMap = Bitmap.createBitmap(map,(map.getWidth()-width)/2,(map.getHeight()-width)/2,width,width,matrix,false);
				// Because of the rotation, createBitmap returns a new bitmap, so the full decoded
				// frame can be freed.
				map.recycle();
			} else {
				captureMap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
			}
		}
	};

	/**
	 * The camera is released here and reopened by startCamera in onResume.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// 为了不让其他程序出现问题，当应用程序被禁用时，释放相机硬件
		if (camera != null) {
			camera.release();
			camera = null;
		}
	}

	@Override
	protected void onResume() {
		if (filePath != null)
			showImage();
		else
			startCamera();
		super.onResume();
	}

	private void showImage() {
		// The image is decoded at half size and shown in a TouchView sized to the screen. If the
		// file is missing, the exception is printed and the layouts are left unchanged.
		TouchView imageView = new TouchView(getApplicationContext(), dm.widthPixels, dm.heightPixels);
		BitmapFactory.Options options = new BitmapFactory.Options();  
        options.inSampleSize = 2;  
		try {
			Bitmap mp = BitmapFactory.decodeStream(
					new FileInputStream(new File(filePath)), null,
					options);
			imageView.setImageBitmap(mp);
			RelativeLayout layout = (RelativeLayout) findViewById(R.id.surfaceView);
			layout.addView(imageView, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			capture_lay.setVisibility(View.GONE);
			operate_lay.setVisibility(View.VISIBLE);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	private void startCamera() {
		try {
			if (camera == null) {
				camera = getCameraInstance();
			}
			// The surface view must exist before updateCameraParameters, which sets its layout
			// size. Any failure, such as a null camera, is caught and only logged.
			surfaceView = new CameraSurfaceView(getApplicationContext(), camera);
			RelativeLayout layout = (RelativeLayout) findViewById(R.id.surfaceView);
			layout.addView(surfaceView, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			updateCameraParameters();
			// Rotates the preview image 90 degrees clockwise.
			camera.setDisplayOrientation(90);
			capture_lay.setVisibility(View.VISIBLE);
			operate_lay.setVisibility(View.GONE);
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}
	}

	/**
	 * Returns null if Camera.open throws, for example when another app holds the camera.
	 */
	private Camera getCameraInstance() {
		Camera c = null;
		try {
			c = Camera.open();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return c;
	}

	/**
	 * Bitmap waiting to be saved. It is filled by pictureCallback, or by saveImageToFile when
	 * cropping an input file, and is recycled once it has been written.
	 */
	private Bitmap captureMap = null;

	// 把图片存入本地文件
	private void saveImageToFile() {
		FileOutputStream fos = null;
		BufferedOutputStream bos = null;
		ByteArrayOutputStream baos = null;
		try {
			// In photo mode an input file is returned as it is. In icon mode it is decoded at half
			// size and centre-cropped to a square without rotation before being written as a new
			// file.
			if (filePath != null && showModle == TYPE_PHOTO) {
				// 照片模式下直接使用传入的文件
				return;
			} else if(filePath != null && showModle == TYPE_ICON){
				BitmapFactory.Options options = new BitmapFactory.Options();  
		        options.inSampleSize = 2;  
				Bitmap mp = BitmapFactory.decodeStream(
						new FileInputStream(new File(filePath)), null,
						options);
				int width ;
				if(mp.getWidth()>mp.getHeight()){
					width = mp.getHeight();
				} else {
					width = mp.getWidth();
				}
				captureMap = Bitmap.createBitmap(mp,(mp.getWidth()-width)/2,(mp.getHeight()-width)/2,width,width);
			}
			// getOutFile also stores the new path in filePath through getFilePath.
			File file = getOutFile(TYPE_FILE_IMAGE);
			if (null == file) {
				Toast.makeText(getApplicationContext(), "文件创建失败,请检查SD卡读写权限", Toast.LENGTH_SHORT).show();
				return ;
			}
			fos = new FileOutputStream(file);
			bos = new BufferedOutputStream(fos);
			baos = new ByteArrayOutputStream();
			// Compresses at quality 100 into memory, then writes all the bytes to the file in one
			// call.
			captureMap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			bos.write(baos.toByteArray());
			if (!captureMap.isRecycled()) {
				captureMap.recycle();
			}
		} catch (IOException e) {
			Log.e("fileinput", "保存文件失败", e);
			Toast.makeText(getApplicationContext(), "文件创建失败", Toast.LENGTH_SHORT).show();
		} finally {
			if (baos != null) {
				try {
					baos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (bos != null) {
				try {
					bos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/** Create a File for saving an image or video */
	private File getOutFile(int fileType) {
		// 1.获取存储卡的挂载状态
		File file = null;
		// Only MEDIA_REMOVED counts as no card. Any other state goes on to create the folder.
		String state = Environment.getExternalStorageState();
		// 1.如果状态为已移除,说明内存卡不存在。
		if (Environment.MEDIA_REMOVED.equals(state)) {
			Toast.makeText(getApplicationContext(), "oh,no, SD卡不存在", Toast.LENGTH_SHORT)
					.show();
		} else {
			// 1.创建一个路径
            File mediaStrodeDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "coolstar");
			// 2.如果路径名不存在,则创建此路径
			if (!mediaStrodeDir.exists()) {
				if (!mediaStrodeDir.mkdirs()) {
					Log.i("coolstar", "创建图片存储路径目录失败");
					Log.i("coolstar", "mediaStorageDir : " + mediaStrodeDir.getPath());
					return null;
				}
			}
			file = new File(getFilePath(mediaStrodeDir, fileType));
		}
		return file;
	}

	private String getFilePath(File mediaStrodeDir, int fileType) {
		long timeStamp = System.currentTimeMillis();
		// The name comes from the current time in milliseconds, such as IMG_<millis>.jpg or
		// VIDEO_<millis>.mp4. As a side effect the path is also stored in filePath.
		String filePath = mediaStrodeDir.getPath() + File.separator;
		switch (fileType) {
		// 1.如果存储类型指定为图片
		case TYPE_FILE_IMAGE:
			// 图片存储格式
			filePath += "IMG_" + timeStamp + ".jpg";
			break;
		// 1.如果存储类型指定为视频
		case TYPE_FILE_VEDIO:
			// 视频存储格式
			filePath += "VIDEO_" + timeStamp + ".mp4";
			break;
		default:
			return null;
		}
		Log.e("filepath",filePath);
		this.filePath = filePath;
		return filePath;
	}

	private void updateCameraParameters() {
		if (camera == null) {
			return;
		}
		// try update camera configure. 
		Camera.Parameters params = camera.getParameters();
		long newTime = new Date().getTime();
        params.setGpsTimestamp(newTime);  
        Camera.Size pictureSize = findBestPictureSize(params);
        params.setPictureSize(pictureSize.width, pictureSize.height);  
        
        Camera.Size previewSize = findBestPreviewSize(params);
        params.setPreviewSize(previewSize.width, previewSize.height);  
        
		camera.setParameters(params);
		int supportPreviewWidth = previewSize.width;
		int supportPreviewHeight = previewSize.height;
		
		int srcWidth = getScreenWH().widthPixels;
		int srcHeight = getScreenWH().heightPixels;
		int width =  Math.min(srcWidth, srcHeight);
		int height = width*supportPreviewWidth/supportPreviewHeight;
		surfaceView.setLayoutParams(new RelativeLayout.LayoutParams(width,height));
	}
	
	/**
	 * Reads the raw "picture-size-values" list ("WxH,WxH,..."), falling back to the singular key.
	 * If neither key exists it returns the screen size. It returns null if no entry parses as an
	 * exact 4:3 size.
	 */
	private Camera.Size findBestPictureSize(Camera.Parameters parameters) {  
		String pictureSizeValueString = parameters.get("picture-size-values");  
         // picture-size-values parameter no longer exists? 
        if (pictureSizeValueString == null) {  
            pictureSizeValueString = parameters.get("picture-size-value");  
        }  
        if (pictureSizeValueString != null) {  
            int cameraPictureWidth = 0;  
            int cameraPictureHeight = 0; 
            Log.d("tag","pictureSizeValueString : "+pictureSizeValueString); 
            String[] pictureSizeValueStrings = pictureSizeValueString.split(",");  
            // Starting at MIN_VALUE, each 4:3 size whose distance |w-sw|+|h-sh| from the screen is
            // larger replaces the current pick, so the farthest one wins. On a 1080x1920 screen,
            // 4000x3000 scores 2920+1080 = 4000 and beats 1600x1200 at 520+720 = 1240.
            int diff = Integer.MIN_VALUE;  
            for (String pictureSizeString : pictureSizeValueStrings) {  
                pictureSizeString = pictureSizeString.trim();  
                int dimPosition = pictureSizeString.indexOf('x');  
                if (dimPosition == -1) {  
                    Log.e(TAG, "Bad pictureSizeString:" + pictureSizeString);  
                    continue;  
                }  
                try {  
                    int width = Integer.parseInt(pictureSizeString.substring(0, dimPosition));  
                    int height = Integer.parseInt(pictureSizeString.substring(dimPosition + 1));  
                    // here you should use your view size that you want to show your preview  
                    Point viewResolution = new Point(getScreenWH().widthPixels,getScreenWH().heightPixels);  
                    int newDiff =  
                            Math.abs(width - viewResolution.x) + Math.abs(height - viewResolution.y);  
                    //if the difference equals the current one, take this size and stop  
                    if(newDiff == diff){  
                        cameraPictureWidth = width;  
                        cameraPictureHeight = height;  
                        break;  
                    }  
                    //otherwise check if current difference is larger than the previous if height is 3/4 of the width  
                    else if (newDiff > diff  && width * 3 == height * 4 ) {  
                        cameraPictureWidth = width;  
                        cameraPictureHeight = height;  
                        diff = newDiff;  
                    }  
                } catch (NumberFormatException e) {  
                    Log.e(TAG, "Bad pictureSizeString:" + pictureSizeString);  
                    continue;  
                }  
            }  
            if (cameraPictureWidth <= 0 || cameraPictureHeight <= 0) {  
                return null;  
            }  
            return camera.new Size(cameraPictureWidth, cameraPictureHeight);  
        } else {  
            return camera.new Size(getScreenWH().widthPixels,getScreenWH().heightPixels);  
        }  
    }
	 
	/**
	 * Works like findBestPictureSize, but the nearest 4:3 size wins. On a 1080x1920 screen,
	 * 1280x960 scores 200+960 = 1160 and beats 1440x1080 at 360+840 = 1200.
	 */
	private Camera.Size findBestPreviewSize(Camera.Parameters parameters) {  
		String previewSizeValueString = parameters.get("preview-size-values");  
         // preview-size-values parameter no longer exists? 
        if (previewSizeValueString == null) {  
        	previewSizeValueString = parameters.get("preview-size-value");  
        }  
        if (previewSizeValueString != null) {  
            int cameraPreviewWidth = 0;  
            int cameraPreviewHeight = 0; 
            Log.d("tag","previewSizeValueString : "+previewSizeValueString); 
            String[] previewSizeValueStrings = previewSizeValueString.split(",");  
            // MAX_VALUE makes the first valid 4:3 entry win before anything is compared.
            int diff = Integer.MAX_VALUE;  
            for (String prewsizeString : previewSizeValueStrings) {  
            	prewsizeString = prewsizeString.trim();  
                int dimPosition = prewsizeString.indexOf('x');  
                if (dimPosition == -1) {  
                    Log.e(TAG, "Bad prewsizeString:" + prewsizeString);  
                    continue;  
                }  
                try {  
                    int width = Integer.parseInt(prewsizeString.substring(0, dimPosition));  
                    int height = Integer.parseInt(prewsizeString.substring(dimPosition + 1));  
                    // here you should use your view size that you want to show your preview  
                    Point viewResolution = new Point(getScreenWH().widthPixels,getScreenWH().heightPixels);  
                    int newDiff =  
                            Math.abs(width - viewResolution.x) + Math.abs(height - viewResolution.y);  
                    //if the difference equals the current one, take this size and stop  
                    if(newDiff == diff){  
                    	cameraPreviewWidth = width;  
                    	cameraPreviewHeight = height;  
                        break;  
                    }  
                    //otherwise check if current difference is smaller than the previous if height is 3/4 of the width  
                    else if (newDiff < diff  && width * 3 == height * 4 ) {  
                    	cameraPreviewWidth = width;  
                    	cameraPreviewHeight = height;  
                        diff = newDiff;  
                    }  
                } catch (NumberFormatException e) {  
                    Log.e(TAG, "Bad prewsizeString:" + prewsizeString);  
                    continue;  
                }  
            }  
            if (cameraPreviewWidth <= 0 || cameraPreviewHeight <= 0) {  
                return null;  
            }  
            return camera.new Size(cameraPreviewWidth, cameraPreviewHeight);  
        } else {  
            return camera.new Size(getScreenWH().widthPixels,getScreenWH().heightPixels);  
        }  
    }
	 
	/**
	 * Reads the display metrics each time it is called, instead of using the dm value cached in
	 * onCreate.
	 */
	protected DisplayMetrics getScreenWH() {
		return getResources().getDisplayMetrics();
	}
}
