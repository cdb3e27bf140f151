/*
 * Lets the user pick a province and then a city on two WheelViews and returns the choice as the
 * activity result. onCreate puts an "any" entry at index 0 ahead of the real data, fills the
 * wheels and positions them from the intent extras. Only then does it register the province
 * listener, so that positioning does not reset the city wheel. A province change swaps the city
 * wheel's data and resets it to the first city; confirm reads the name and id lists at the city
 * wheel's current index.
 */
package com.pelvelio.coolstart.compment.city;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.pelvelio.coolstart.CoolBaseActivity;
import com.pelvelio.coolstart.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 城市选择：省、市两个滚轮，第一项是"不限"。
 * 传入 String "cityId"，或省名 "province" 和市名 "city"，打开时停在那个城市；都没有或找不到时停在"不限"。
 * 确定后返回 String "provice"(省名)、"city"(市名)、"cityId"；"不限"返回"不限"、"不限"、"0"。
 * 点滚轮以外的地方不选择，直接关闭(不带数据)。
 */
public class CitySelectActivity extends CoolBaseActivity implements
		OnWheelChangedListener, View.OnClickListener {

	/** 不限城市 */
	private static final String ANY = "不限";
	private static final String ANY_ID = "0";

	private WheelView provinceWheel;
	private WheelView cityWheel;
	private LinearLayout confirmBt;

	// 省名；以省名为键的城市名、城市 id
	private List<String> provinceNames = new ArrayList<String>();
	private Map<String, List<String>> cityNamesMap = new HashMap<String, List<String>>();
	private Map<String, List<String>> cityIdsMap = new HashMap<String, List<String>>();

	// 当前选中的省
	private String currentProvince;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cool_city_select);
		// Added before initProvinceDatas so "any" is index 0 and has exactly one city whose id is
		// "0".
		provinceNames.add(ANY);
		cityNamesMap.put(ANY, Arrays.asList(ANY));
		cityIdsMap.put(ANY, Arrays.asList(ANY_ID));
		BaseCityDate.initProvinceDatas(provinceNames, cityNamesMap, cityIdsMap, this);

		provinceWheel = (WheelView) findViewById(R.id.id_province);
		cityWheel = (WheelView) findViewById(R.id.id_city);
		confirmBt = (LinearLayout) findViewById(R.id.btn_confirm);
		provinceWheel.setViewAdapter(new ArrayWheelAdapter<String>(this,
				provinceNames.toArray(new String[provinceNames.size()])));
		provinceWheel.setVisibleItems(7);
		cityWheel.setVisibleItems(7);

		// The order matters: select the province, record it, load its cities, then select the
		// city. The listener is not registered yet, so the province setCurrentItem does not reset
		// the city.
		int[] position = getInitPosition();
		provinceWheel.setCurrentItem(position[0]);
		currentProvince = provinceNames.get(position[0]);
		updateCities();
		cityWheel.setCurrentItem(position[1]);

		provinceWheel.addChangingListener(this);
		confirmBt.setOnClickListener(this);
	}

	/**
	 * 传入城市的位置 {省下标, 市下标}：先按 cityId 找，再按省名、市名找，都找不到时为"不限"
	 */
	private int[] getInitPosition() {
		String cityId = getIntent().getStringExtra("cityId");
		for (int i = 0; i < provinceNames.size(); i++) {
			// The ids are never null, so a missing cityId matches nothing; a cityId of "0" matches
			// the "any" entry and gives {0, 0}.
			int cityIndex = cityIdsMap.get(provinceNames.get(i)).indexOf(cityId);
			if (cityIndex != -1) {
				return new int[] { i, cityIndex };
			}
		}
		String province = getIntent().getStringExtra("province");
		int provinceIndex = provinceNames.indexOf(province);
		if (provinceIndex != -1) {
			int cityIndex = cityNamesMap.get(province).indexOf(getIntent().getStringExtra("city"));
			// An unknown or missing city in a known province falls back to that province's first
			// city.
			return new int[] { provinceIndex, Math.max(cityIndex, 0) };
		}
		return new int[] { 0, 0 };
	}

	/**
	 * 按当前的省换城市滚轮的数据
	 */
	private void updateCities() {
		// currentProvince is always taken from provinceNames, so it is a key in cityNamesMap.
		List<String> cities = cityNamesMap.get(currentProvince);
		cityWheel.setViewAdapter(new ArrayWheelAdapter<String>(this,
				cities.toArray(new String[cities.size()])));
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		if (wheel == provinceWheel) {
			currentProvince = provinceNames.get(newValue);
			updateCities();
			// Each province change starts at the new province's first city.
			cityWheel.setCurrentItem(0);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm:
			// setViewAdapter clamps the current item to the new list, so this index is always
			// valid for currentProvince's lists.
			int cityIndex = cityWheel.getCurrentItem();
			Intent intent = new Intent();
			intent.putExtra("provice", currentProvince);
			intent.putExtra("city", cityNamesMap.get(currentProvince).get(cityIndex));
			intent.putExtra("cityId", cityIdsMap.get(currentProvince).get(cityIndex));
			setResult(RESULT_OK, intent);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 滚轮和按钮以外的触摸：不选择，关闭
		setResult(RESULT_CANCELED);
		finish();
		return true;
	}
}
