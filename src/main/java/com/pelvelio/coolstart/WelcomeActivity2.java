/*
 * Shows a full-screen welcome layout. Inside a try block it builds three four-corner shapes and an
 * array of photo file paths as local variables.
 */
package com.pelvelio.coolstart;

import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

/**
 * APP欢迎界面
 */
public class WelcomeActivity2 extends CoolBaseActivity{


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Fullscreen is set before setContentView so the layout is drawn without the status bar.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,  
                WindowManager.LayoutParams.FLAG_FULLSCREEN);  
        setContentView(R.layout.cool_welcome_main);
        // Three bands, each with four corners in a 720 by 800 coordinate space, listed clockwise
        // from the top left.
        Point[][] mPhotoPoints=new Point[3][4];
        String[] mPhotos;
        try {
        	Point[] mPhotoPoint1=new Point[4];
        	mPhotoPoint1[0]=new Point(0, 0);
        	mPhotoPoint1[1]=new Point(720, 0);
        	mPhotoPoint1[2]=new Point(720,300);
        	mPhotoPoint1[3]=new Point(0, 200);
        	mPhotoPoints[0]=mPhotoPoint1;
        	
        	Point[] mPhotoPoint2=new Point[4];
        	// Each band's top edge repeats the bottom edge of the band above: (0,200) to (720,300)
        	// here, and (0,600) to (720,500) for the third band.
        	mPhotoPoint2[0]=new Point(0, 200);
        	mPhotoPoint2[1]=new Point(720, 300);
        	mPhotoPoint2[2]=new Point(720,500);
        	mPhotoPoint2[3]=new Point(0, 600);
        	mPhotoPoints[1]=mPhotoPoint2;
        	
        	Point[] mPhotoPoint3=new Point[4];
        	mPhotoPoint3[0]=new Point(0, 600);
        	mPhotoPoint3[1]=new Point(720, 500);
        	mPhotoPoint3[2]=new Point(720,800);
        	mPhotoPoint3[3]=new Point(0, 800);
        	mPhotoPoints[2]=mPhotoPoint3;
        	
        	// Four slots are allocated and three filled.
        	mPhotos=new String[4];
        	mPhotos[0]="/storage/emulated/0/DCIM/Camera/5663.jpg";
        	mPhotos[1]="/storage/emulated/0/DCIM/Camera/ter3.jpg";
        	mPhotos[2]="/storage/emulated/0/DCIM/Camera/011.jpg";
        	
        } catch (Exception e) {
			e.printStackTrace();
			Log.e("tag", e.getMessage(), e);
		}
        
	}
}
