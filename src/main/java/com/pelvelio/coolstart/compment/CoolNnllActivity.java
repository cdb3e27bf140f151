/*
 * Shows the cool_null_activity layout after the base activity's setup and adds no behaviour of its
 * own.
 */
package com.pelvelio.coolstart.compment;

import android.os.Bundle;

import com.pelvelio.coolstart.CoolBaseActivity;
import com.pelvelio.coolstart.R;

public class CoolNnllActivity extends CoolBaseActivity {



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cool_null_activity);
	}



}
