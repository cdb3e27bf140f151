/*
 * Shows a TagSelector preset with the professions of the User passed as the "user" extra, and
 * returns the choice to the caller. Back finishes with the default RESULT_CANCELED.
 */
package com.pelvelio.coolstart.myspace;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pelvelio.coolstart.CoolBaseActivity;
import com.pelvelio.coolstart.R;
import com.pelvelio.coolstart.annotation.AfterCreate;
import com.pelvelio.coolstart.annotation.ViewById;
import com.pelvelio.coolstart.annotation.ViewUtils;
import com.pelvelio.coolstart.common.pojo.Profession;
import com.pelvelio.coolstart.common.pojo.User;
import com.pelvelio.coolstart.compment.TagSelector;

public class ChooseProfessionActivity extends CoolBaseActivity{
	@ViewById(R.id.tagselector)
	private TagSelector selector;
	private User user;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cool_myprofile_choose_profession);
		user = (User) getIntent().getSerializableExtra("user");
		ViewUtils.inject(this);
	}
	
	@AfterCreate
	private void selectorBack(){
		selector.setChoosedProfession(user.getMyProfessions());
		selector.setOnBackLinsenter(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	/**
	 * 确认选择
	 */
	public void doneMyProfession(View v){
		Intent data = getIntent();
		Bundle bundle = new Bundle();
		// Each selected Profession is stored in the original intent under profession0,
		// profession1, and so on, in selection order. No count is stored, and the result is
		// RESULT_OK.
		int i = 0;
		for(Profession p : selector.getSelectTypes()){
			bundle.putSerializable("profession"+i,p); 
			i ++ ;
		}
		data.putExtras(bundle);
		this.setResult(RESULT_OK, data);
		this.finish();
	}
}
