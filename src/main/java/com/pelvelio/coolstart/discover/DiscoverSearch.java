/*
 * Screen where the user picks professions and whether to see photos, videos or both, then hands a
 * Dynamic search condition back to the caller. onCreate reads the incoming condition.
 * setBackListener passes that condition's profession list to the selector, so the condition must
 * be present there. On search, the result is sent in the intent that started the screen, with a
 * "type" extra and the new condition added, and the screen finishes.
 */
package com.pelvelio.coolstart.discover;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.pelvelio.coolstart.CoolBaseActivity;
import com.pelvelio.coolstart.R;
import com.pelvelio.coolstart.annotation.AfterCreate;
import com.pelvelio.coolstart.annotation.ViewById;
import com.pelvelio.coolstart.annotation.ViewUtils;
import com.pelvelio.coolstart.common.DateFormatUtil;
import com.pelvelio.coolstart.common.pojo.Dynamic;
import com.pelvelio.coolstart.common.pojo.DynamicType;
import com.pelvelio.coolstart.compment.CoolSwitch;
import com.pelvelio.coolstart.compment.TagSelector;

public class DiscoverSearch extends CoolBaseActivity {

	@ViewById(R.id.tagselector)
	private TagSelector tagSelector;
	@ViewById(R.id.viewpicture)
	private CoolSwitch viewPicture;
	@ViewById(R.id.viewvedio)
	private CoolSwitch viewVedio;
	@ViewById(R.id.search_discover)
	private Button searchBt;
	private Dynamic dynamic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cool_discover_search_activity);
		if (getIntent().getSerializableExtra("dynamic") != null) {
			dynamic = (Dynamic) getIntent().getSerializableExtra("dynamic");
		}
		ViewUtils.inject(this);
	}

	@AfterCreate
	private void setBackListener() {
		tagSelector.setChoosedProfession(dynamic.getProfessionList());
		tagSelector.setOnBackLinsenter(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@AfterCreate
	private void searchDiscover() {
		searchBt.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The button is made unclickable on any touch. It becomes clickable again only
				// when neither switch is on; in every other case the screen finishes on ACTION_UP.
				v.performClick();
				searchBt.setClickable(false);
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					// When both switches are on, neither type is set and no "type" extra is added,
					// so the condition keeps the Dynamic default type.
					Dynamic dynamic = new Dynamic();
					// The launching intent is reused as the result, so extras it arrived with go
					// back too; "dynamic" is overwritten below.
					Intent data = getIntent();
					if (!viewPicture.isSelected() && !viewVedio.isSelected()) {
						Toast toast = Toast.makeText(getApplicationContext(),
								"视频和图片至少选一种", Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						searchBt.setClickable(true);
						break;
					}
					if (viewPicture.isSelected() && !viewVedio.isSelected()) {
						data.putExtra("type", 0);
						dynamic.setDynamicType(DynamicType.PHOTO.getValue());
					}
					if (viewVedio.isSelected() && !viewPicture.isSelected()) {
						data.putExtra("type", 1);
						dynamic.setDynamicType(DynamicType.VIDEO.getValue());
					}
					dynamic.setProfessionList(tagSelector.getSelectTypes());
					// The current time is sent as createtime, so the search starts from now.
					dynamic.setCreatetime(DateFormatUtil.getCurrentDateTimeStr());
					data.putExtra("dynamic", dynamic);
					setResult(RESULT_OK, data);
					finish();
					break;
				default:
					break;
				}
				return true;
			}
		});
	}
}
