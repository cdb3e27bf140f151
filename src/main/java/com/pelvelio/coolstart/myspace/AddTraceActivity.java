/*
 * Offers three ways to add content (picture, model card, announcement), each opening another
 * screen for a result, plus a close button. Results that carry data are passed back to this
 * screen's caller and the screen finishes. The one exception is the model-card picker result,
 * which is first routed on to ModelCarPictureActivity together with the user received in the
 * launching intent.
 */
package com.pelvelio.coolstart.myspace;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelvelio.coolstar.choosepic.ChoosePicActivity;
import com.pelvelio.coolstart.CoolBaseActivity;
import com.pelvelio.coolstart.R;
import com.pelvelio.coolstart.annotation.AfterCreate;
import com.pelvelio.coolstart.annotation.ViewById;
import com.pelvelio.coolstart.annotation.ViewUtils;
import com.pelvelio.coolstart.common.pojo.User;
import com.pelvelio.coolstart.myspace.modelcard.ModelCarPictureActivity;

import java.util.ArrayList;

/**
 * 图片、动态添加
 * 
 */
public class AddTraceActivity extends CoolBaseActivity{
	
	@ViewById(R.id.addPicture)
	private TextView addPicture;
	@ViewById(R.id.addModelCard)
	private TextView addModelCard;
	@ViewById(R.id.addAnnouncement)
	private TextView addAnnouncement;
	@ViewById(R.id.addtrace_close)
	private ImageButton closeBt;

	/**
	 * Request codes that tell onActivityResult which screen answered; the card screen uses the
	 * separate code 5.
	 */
	private static final int PHOTO=1;
	private static final int MODELCARD=2;
	private static final int ANNOUNCEMENT=3;
	private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cool_space_addtrace);
		ViewUtils.inject(this);
		Intent intent=getIntent();
		// Kept only to forward to ModelCarPictureActivity.
		user=(User) intent.getSerializableExtra("user");
	}
	@AfterCreate
	public void pictureDynamic(){
		addPicture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(AddTraceActivity.this, PictureDynamic.class);
				startActivityForResult(intent, PHOTO);
			}
		});
		
	}
	
	/**
	 * Wires the model-card entry, which starts at ChoosePicActivity with min and max extras of 3
	 * and 6; the chosen paths come back as filePaths.
	 */
	@AfterCreate(step=1)
	public void videoDynamic(){
		addModelCard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent();
				intent.setClass(AddTraceActivity.this, ChoosePicActivity.class);
				intent.putExtra("min",3);
				intent.putExtra("max",6);
				startActivityForResult(intent, MODELCARD);
			}
		});
	}
	
	@AfterCreate(step=2)
	public void announcement(){
		addAnnouncement.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent();
				intent.setClass(AddTraceActivity.this, AnnounceMentPublish.class);
				startActivityForResult(intent, ANNOUNCEMENT);
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null data intent changes nothing, and the screen stays open.
		if(data==null){			
		}else{
			// the chosen model-card photos go on to the card screen, whose result (5) is passed on
			if (requestCode != MODELCARD) {
				try {
					// resultCode is not checked, so any answer that carries data is passed up as
					// RESULT_OK. Example: the card screen answering request 5 with data is
					// forwarded here and then matches no switch case.
					setResult(RESULT_OK, data);
					finish();
				} catch (Exception e) {
					Log.e("AddTraceActivity", "退出出错", e);
				}
			}
			Intent intent;
			Bundle bundle;
			ArrayList<String> photos;
			switch(requestCode){
			case PHOTO:
				break;
			case MODELCARD:
				photos = data.getStringArrayListExtra("filePaths");
				intent=new Intent();
				bundle=new Bundle();
				bundle.putSerializable("user", user);
				intent.putExtras(bundle);
				intent.putStringArrayListExtra("filePaths", photos);
				intent.setClass(AddTraceActivity.this, ModelCarPictureActivity.class);
				intent.putExtras(intent);
				// Code 5 is none of the three constants, so that screen's answer takes the
				// forwarding branch above.
				startActivityForResult(intent, 5);
				break;
			case ANNOUNCEMENT:
				break;
			}	
		}
	}
	
	@AfterCreate(step=3)
	private void closeButton(){
		closeBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
}
