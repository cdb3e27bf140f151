/*
 * Shows a year, month and day picker made of three wheels and returns the chosen date as
 * zero-padded strings. onCreate fills the year and month wheels from fixed ranges and selects the
 * initial values, then updateDays builds the day wheel. After that, every year or month change
 * rebuilds the day list. The arrays years, months and days hold exactly what each wheel shows, so
 * the confirm button reads its results by wheel index.
 */
package com.pelvelio.coolstart.compment.time;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.pelvelio.coolstart.CoolBaseActivity;
import com.pelvelio.coolstart.R;
import com.pelvelio.coolstart.compment.city.ArrayWheelAdapter;
import com.pelvelio.coolstart.compment.city.OnWheelChangedListener;
import com.pelvelio.coolstart.compment.city.WheelView;

import java.util.Calendar;

/**
 * 日期选择：年、月、日三个滚轮。
 * 传入 int "initVal1"(年)、"initVal2"(月，同 Calendar.MONTH 从 0 起)、"initVal3"(日)，
 * 缺省为今天；可选 int "addYear"：年份最晚可选到今年之后几年(默认 0)，最早为 100 年前。
 * 确定后返回 String "returnVal1"(年，如 "2016")、"returnVal2"(月，"01"-"12")、"returnVal3"(日，"01"-"31")。
 * 点滚轮以外的地方不选择，直接关闭(不带数据)。
 */
public class CoolSelectedTimeActivity extends CoolBaseActivity implements
		OnWheelChangedListener, View.OnClickListener {

	/** 最早可选到多少年前 */
	private static final int YEARS_BEFORE = 100;

	private WheelView yearWheel;
	private WheelView monthWheel;
	private WheelView dayWheel;
	private LinearLayout confirmBt;

	private String[] years;
	private String[] months;
	private String[] days;

	// 年滚轮第一项的年份
	private int firstYear;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cool_selected_time);
		yearWheel = (WheelView) findViewById(R.id.id_year);
		monthWheel = (WheelView) findViewById(R.id.id_month);
		dayWheel = (WheelView) findViewById(R.id.id_day);
		confirmBt = (LinearLayout) findViewById(R.id.btn_confirm);

		Calendar today = Calendar.getInstance();
		Intent intent = getIntent();
		int initYear = intent.getIntExtra("initVal1", today.get(Calendar.YEAR));
		int initMonth = intent.getIntExtra("initVal2", today.get(Calendar.MONTH));
		int initDay = intent.getIntExtra("initVal3", today.get(Calendar.DAY_OF_MONTH));
		int addYear = intent.getIntExtra("addYear", 0);

		// With YEARS_BEFORE at 100 and addYear at 5, the array has 106 entries, from 100 years ago
		// to 5 years ahead. firstYear turns a wheel index back into a year.
		firstYear = today.get(Calendar.YEAR) - YEARS_BEFORE;
		years = new String[YEARS_BEFORE + addYear + 1];
		for (int i = 0; i < years.length; i++) {
			years[i] = String.valueOf(firstYear + i);
		}
		months = new String[12];
		for (int i = 0; i < months.length; i++) {
			months[i] = twoDigits(i + 1);
		}
		yearWheel.setViewAdapter(new ArrayWheelAdapter<String>(this, years));
		monthWheel.setViewAdapter(new ArrayWheelAdapter<String>(this, months));
		yearWheel.setVisibleItems(7);
		monthWheel.setVisibleItems(7);
		dayWheel.setVisibleItems(7);

		// An initial year outside the range is clamped: a year before firstYear selects index 0,
		// and a year past the last entry selects the last index.
		yearWheel.setCurrentItem(Math.max(0, Math.min(years.length - 1, initYear - firstYear)));
		monthWheel.setCurrentItem(initMonth);
		// The day wheel is filled only after the year and month are selected, because its length
		// depends on them. The index below then maps initDay 31 in a 30-day month to 29 (the entry
		// "30"), and maps initDay 0 to index 0.
		updateDays();
		// 该月没有这一天时(如 2 月 30 日)停在月末
		dayWheel.setCurrentItem(Math.max(0, Math.min(days.length, initDay) - 1));

		// Only the year and month wheels get listeners, and only after their initial items are
		// set, which is why updateDays is called directly above.
		yearWheel.addChangingListener(this);
		monthWheel.addChangingListener(this);
		confirmBt.setOnClickListener(this);
	}

	/**
	 * 按选中的年月换日滚轮的数据(28-31 天)，已选的日超出时停在月末
	 */
	private void updateDays() {
		Calendar calendar = Calendar.getInstance();
		// clear() unsets every field, so only the year, the month and day 1 set below define the
		// date. Calendar months start at 0, so month index 1 is February, and getActualMaximum
		// then gives 28 or 29 depending on the year.
		calendar.clear();
		calendar.set(firstYear + yearWheel.getCurrentItem(), monthWheel.getCurrentItem(), 1);
		days = new String[calendar.getActualMaximum(Calendar.DAY_OF_MONTH)];
		for (int i = 0; i < days.length; i++) {
			days[i] = twoDigits(i + 1);
		}
		// A new adapter is installed on every call, and the selected day index is not changed
		// here.
		dayWheel.setViewAdapter(new ArrayWheelAdapter<String>(this, days));
	}

	private String twoDigits(int value) {
		return value < 10 ? "0" + value : String.valueOf(value);
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		if (wheel == yearWheel || wheel == monthWheel) {
			updateDays();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm:
			Intent intent = new Intent();
			intent.putExtra("returnVal1", years[yearWheel.getCurrentItem()]);
			intent.putExtra("returnVal2", months[monthWheel.getCurrentItem()]);
			intent.putExtra("returnVal3", days[dayWheel.getCurrentItem()]);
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
