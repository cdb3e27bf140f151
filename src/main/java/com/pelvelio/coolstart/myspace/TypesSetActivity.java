/*
 * Lets the user pick profession types and returns them to the caller. An announcement passed in
 * the intent preselects its professions. The right status-bar action packs the chosen ones into
 * the result, while back on either the status bar or the selector finishes without setting a
 * result.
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
import com.pelvelio.coolstart.common.pojo.Announcement;
import com.pelvelio.coolstart.common.pojo.Profession;
import com.pelvelio.coolstart.compment.StatusBar;
import com.pelvelio.coolstart.compment.TagSelector;

import java.util.List;

public class TypesSetActivity extends CoolBaseActivity {
	@ViewById(R.id.tagselector)
	private TagSelector selector;
	@ViewById(R.id.announcement_types_statusbar)
	private StatusBar statusBar;
	/**
	 * Stays null when the intent carries no announcement extra; setSelectListener then skips
	 * preselection.
	 */
	private Announcement announcement;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cool_announcement_types_activity);
		if(getIntent().getSerializableExtra("announcement") != null) {
			announcement = (Announcement)getIntent().getSerializableExtra("announcement");
		}
		ViewUtils.inject(this);
	}

	@AfterCreate
	public void setStatusBar() {
		statusBar.setOnBackEvent(new StatusBar.OnBackEventListener() {
			@Override
			public boolean onBack(View v) {
				TypesSetActivity.this.finish();
				return false;
			}
		});

		statusBar.setOnRightEvent(new StatusBar.OnRightEventListener() {
			@Override
			public boolean goRight(View view) {
				// The result reuses the launching intent, so its original extras, such as
				// announcement, come back along with the selections.
				Intent intent = TypesSetActivity.this.getIntent();
				Bundle bundle = new Bundle();
				List<Profession> list = selector.getSelectTypes();
				int i=0;
				for(Profession profession:list) {
					// Each choice is stored under its own numbered key and no count is stored, so
					// three choices give profession0, profession1 and profession2.
					bundle.putSerializable("profession" + i++, profession);
				}	
				intent.putExtras(bundle);
				TypesSetActivity.this.setResult(RESULT_OK, intent);
				TypesSetActivity.this.finish();
				return false;
			}
		});
	}
	
	@AfterCreate
	private void setSelectListener() {
		if(announcement!=null) {
			selector.setChoosedProfession(announcement.getProfessionList());
		}
		selector.setOnBackLinsenter(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TypesSetActivity.this.finish();
			}
		});
	}
}
