/*
 * Shows a picker of one, two or three scrolling wheels and hands the picked strings back to the
 * caller. The "column" extra chooses the mode. In one- and two-column mode, the first wheel lists
 * "valuses" and the second lists the tail of that array starting at the first wheel's choice, so
 * the second value can never come before the first. In three-column mode the wheels show three
 * independent arrays. onCreate reads the extras, then builds views, adapters and listeners in that
 * order, because setDate fills valuses2 and the first positioning step reads it. The confirm
 * button returns the three values, while a stray touch closes the picker with no data.
 */
package com.pelvelio.coolstart.compment;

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

import java.util.ArrayList;
import java.util.List;

/**
 * 可滚动选择列表
 */
public class CoolSelectedActivity extends CoolBaseActivity implements
		OnWheelChangedListener, View.OnClickListener {

	private String initVal1;
	private String initVal2;
	private String initVal3;

	private WheelView mViewSelected;
	private WheelView tomViewSelected;
	private WheelView threeViewSelected;

	private LinearLayout mBtnConfirm;

	/**
	 * Source for the first wheel outside three-column mode; valuses2 holds the part of it shown in
	 * the second wheel and is rebuilt by getStringByInit.
	 */
	private String[] valuses;
	private String[] columnVal1;
	private String[] columnVal2;
	private String[] columnVal3;

	private String[] valuses2;

	/**
	 * Values sent back on confirm; they start as the initial values and are updated by onChanged.
	 */
	private String returnVal1;
	private String returnVal2;
	private String returnVal3;
	
	private Bundle bundle;
	
	private String column;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cool_selected_activity);
		bundle = getIntent().getExtras();
		// The "column" extra must be present, because each branch below compares it with equals.
		column = bundle.getString("column");
		if(!column.equals("three")){
			valuses = bundle.getStringArray("valuses");
			initVal1 = bundle.getString("initVal1");
			initVal2 = bundle.getString("initVal2");
		}else{
			columnVal1 = bundle.getStringArray("columnVal1");
			columnVal2 = bundle.getStringArray("columnVal2");
			columnVal3 = bundle.getStringArray("columnVal3");
			initVal1 = bundle.getString("initVal1");
			initVal2 = bundle.getString("initVal2");
			initVal3 = bundle.getString("initVal3");
		}
		initView();
		setDate();
		setListener();
		// Runs after setDate, so this replaces the returnVal2 that getStringByInit set to the
		// first tail entry with the passed initVal2.
		returnVal1 = initVal1;
		returnVal2 = initVal2;
		returnVal3 = initVal3;
		if(!column.equals("three")){
			mViewSelected.setCurrentItem(getItem(valuses, initVal1));
			tomViewSelected.setCurrentItem(getItem(valuses2, initVal2));
		}else{
			mViewSelected.setCurrentItem(getItem(columnVal1, initVal1));
			tomViewSelected.setCurrentItem(getItem(columnVal2, initVal2));
			threeViewSelected.setCurrentItem(getItem(columnVal3, initVal3));
		}

	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		mViewSelected = (WheelView) findViewById(R.id.id_valuse1);
		tomViewSelected = (WheelView) findViewById(R.id.id_valuse2);
		threeViewSelected = (WheelView) findViewById(R.id.id_valuse3);
		mBtnConfirm = (LinearLayout) findViewById(R.id.btn_confirm);
		// Wheels not named for the chosen mode keep the layout's visibility, yet they still get
		// adapters and listeners below.
		if(column.equals("one")){
			mViewSelected.setVisibility(View.VISIBLE);
		}else if(column.equals("two")){
			mViewSelected.setVisibility(View.VISIBLE);
			tomViewSelected.setVisibility(View.VISIBLE);
		}else if(column.equals("three")){
			mViewSelected.setVisibility(View.VISIBLE);
			tomViewSelected.setVisibility(View.VISIBLE);
			threeViewSelected.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 设置数据适配器
	 */
	private void setDate() {
		if(!column.equals("three")){
			mViewSelected.setViewAdapter(new ArrayWheelAdapter<String>(this,valuses));
			// For example, valuses {"8","9","10","11"} with initVal1 "9" gives index 1, so the
			// second wheel shows {"9","10","11"}; initVal1 must be present in valuses.
			tomViewSelected.setViewAdapter(new ArrayWheelAdapter<String>(this,getStringByInit(valuses, initVal1)));
		}else{
			mViewSelected.setViewAdapter(new ArrayWheelAdapter<String>(this,columnVal1));
			tomViewSelected.setViewAdapter(new ArrayWheelAdapter<String>(this,columnVal2));
			threeViewSelected.setViewAdapter(new ArrayWheelAdapter<String>(this,columnVal3));
		}
		// 设置可见条目数量
		mViewSelected.setVisibleItems(7);
		tomViewSelected.setVisibleItems(7);
		threeViewSelected.setVisibleItems(7);
	}

	/**
	 * 设置监听
	 */
	private void setListener() {
		mViewSelected.addChangingListener(this);
		tomViewSelected.addChangingListener(this);
		threeViewSelected.addChangingListener(this);
		mBtnConfirm.setOnClickListener(this);
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		if (wheel == mViewSelected) {
			if(!column.equals("three")){
				returnVal1 = valuses[newValue];
				// Picking a new first value rebuilds the second wheel from that point and moves it
				// to the top; this also sets returnVal2 to the new first entry.
				tomViewSelected.setViewAdapter(new ArrayWheelAdapter<String>(this,getStringByInit(valuses, returnVal1)));
				tomViewSelected.setCurrentItem(0);
			}else{
				returnVal1 = columnVal1[newValue];
			}
		} else if (wheel == tomViewSelected) {
			if(!column.equals("three")){
				returnVal2 = valuses2[newValue];
			}else{
				returnVal2 = columnVal2[newValue];
			}
		} else if (wheel == threeViewSelected) {
			returnVal3 = columnVal3[newValue];
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch that no child view consumes closes the picker with a null result Intent.
		selectedResult(false);
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm:
			selectedResult(true);
			break;
		default:
			break;
		}
	}

	private void selectedResult(Boolean confirm) {
		Intent intent = new Intent();
		intent.putExtra("returnVal1", returnVal1);
		intent.putExtra("returnVal2", returnVal2);
		intent.putExtra("returnVal3", returnVal3);
		if (!confirm) {
			intent = null;
		}
		// A touch outside returns a null Intent rather than a different result code, so callers
		// must test the data for null.
		CoolSelectedActivity.this.setResult(RESULT_OK, intent);
		CoolSelectedActivity.this.finish();
	}

	/**
	 * Searches a list copy of the array and returns the first matching index, or -1 when name is
	 * absent.
	 */
	private int getItem(String[] array, String name) {
		List<String> lista = new ArrayList<String>();
		for (int i = 0; i < array.length; i++) {
			lista.add(array[i]);
		}
		return lista.indexOf(name);
	}

	/**
	 * Returns array from the index of val to the end, stores that tail in valuses2 and sets
	 * returnVal2 to its first element; if val is missing, the index is -1 and the array access
	 * throws.
	 */
	private String[] getStringByInit(String[] array, String val) {
		int index = getItem(array, val);
		returnVal2 = array[index];
		String newVal[] = new String[array.length - index];
		for (int i = 0; i < newVal.length; i++) {
			newVal[i] = array[index + i];
		}
		valuses2 = newVal;
		return newVal;
	}

}
