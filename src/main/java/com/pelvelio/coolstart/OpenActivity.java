/*
 * Handles a link carrying an "id" query parameter: it opens the main screen, then on top of it the
 * announcement detail for that id.
 */
package com.pelvelio.coolstart;

import android.content.Intent;
import android.os.Bundle;

import com.pelvelio.coolstart.announcement.AnnouncementDetail;
import com.pelvelio.coolstart.common.pojo.Announcement;

public class OpenActivity extends CoolBaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A link without data throws here, and an id that is not an integer throws at parseInt.
		String id = getIntent().getData().getQueryParameter("id");
		Intent intent = new Intent(OpenActivity.this, MainViewPageActivity.class);
		startActivity(intent);	
		
		Intent ann = new Intent();
	    Bundle bundle = new Bundle();
	    Announcement announcement = new Announcement();
	    announcement.setId(Integer.parseInt(id));
		bundle.putSerializable("announcement", announcement);
		ann.putExtras(bundle);
		ann.setClass(this, AnnouncementDetail.class);
		startActivity(ann);	
	}
	
}
