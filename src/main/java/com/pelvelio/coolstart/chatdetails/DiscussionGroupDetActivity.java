/*
 * Shows the discussion details layout and closes when the status bar's back action fires; it
 * doesn't read the "userId" extra.
 */
package com.pelvelio.coolstart.chatdetails;

import android.os.Bundle;
import android.view.View;

import com.pelvelio.coolstart.CoolBaseActivity;
import com.pelvelio.coolstart.R;
import com.pelvelio.coolstart.compment.StatusBar;

public class DiscussionGroupDetActivity extends CoolBaseActivity{
	private StatusBar statusBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cool_chat_details_discussion);
		statusBar=(StatusBar) findViewById(R.id.individual_top);
		statusBar.setOnBackEvent(new StatusBar.OnBackEventListener() {
			@Override
			public boolean onBack(View v) {
				finish();
				return true;
			}
		});
	}

}
