/*
 * Lets the user choose profession tags with a TagSelector. selectDone returns them to the caller
 * inside a Dynamic extra named "dynamic", with result code 5. The back button finishes without
 * setting a result, so the caller receives Android's default RESULT_CANCELED.
 */
package com.pelvelio.coolstart.function;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pelvelio.coolstart.CoolBaseActivity;
import com.pelvelio.coolstart.R;
import com.pelvelio.coolstart.annotation.ViewById;
import com.pelvelio.coolstart.annotation.ViewUtils;
import com.pelvelio.coolstart.common.DateFormatUtil;
import com.pelvelio.coolstart.common.pojo.Dynamic;
import com.pelvelio.coolstart.common.pojo.Profession;
import com.pelvelio.coolstart.compment.TagSelector;

import java.util.List;

public class TagSelectorActivity extends CoolBaseActivity{
	@ViewById(R.id.tagselector)
	TagSelector tagSelector;


	
	
	/**
	 * The last selection, assigned in selectDone.
	 */
	List<Profession> selects;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cool_function_tag_selector_activity);
		ViewUtils.inject(this);
		

	
		tagSelector.setOnBackLinsenter(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		
	}
	
	/**
	 * 完成选择
	 * @param view
	 */
	public void selectDone(View view){
		//获取已选择的专长标签
		selects = tagSelector.getSelectTypes();
		Intent intent = new Intent();
		Dynamic dynamic = new Dynamic();
		// getSelectTypes is called a second time here rather than reusing selects.
		dynamic.setProfessionList(tagSelector.getSelectTypes());
		// Stamps the Dynamic with the current date and time.
		dynamic.setCreatetime(DateFormatUtil.getCurrentDateTimeStr());
		intent.putExtra("dynamic", dynamic);
		// The caller must check for result code 5, not RESULT_OK.
		setResult(5, intent);
		finish();
	}

}
