/*
 * Lets the user pick a city through CitySelectActivity and type a detail address, then returns
 * both to the caller when the status bar's right button is pressed. Picking a city disables its
 * row until a result arrives, so the picker cannot be launched twice.
 */
package com.pelvelio.coolstart.myspace;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvelio.coolstart.CoolBaseActivity;
import com.pelvelio.coolstart.R;
import com.pelvelio.coolstart.annotation.AfterCreate;
import com.pelvelio.coolstart.annotation.ViewById;
import com.pelvelio.coolstart.annotation.ViewUtils;
import com.pelvelio.coolstart.common.City;
import com.pelvelio.coolstart.compment.StatusBar;
import com.pelvelio.coolstart.compment.city.CitySelectActivity;

/*** 
 * 我的地址设置
 */
public class AddressSetActivity extends CoolBaseActivity{
	@ViewById(R.id.announcement_address_statusbar)
	private StatusBar statusBar;
	@ViewById(R.id.choosecity)
	private RelativeLayout chooseCity;
	@ViewById(R.id.address)
	private EditText address;
	@ViewById(R.id.city)
	private TextView city;
	
	/**
	 * Stays 0 until a city is chosen, and the caller then receives 0.
	 */
	private int cityId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cool_announcement_set_address);
		ViewUtils.inject(this);
	}
	@AfterCreate
	private void setBackListener(){
		statusBar.setOnBackEvent(new StatusBar.OnBackEventListener() {
			@Override
			public boolean onBack(View v) {
				finish();
				return true;
			}
		});
		statusBar.setOnRightEvent(new StatusBar.OnRightEventListener() {
			@Override
			public boolean goRight(View v) {
				Intent intent=new Intent();
				intent.putExtra("cityId", cityId);
				intent.putExtra("detail", address.getText().toString());
				setResult(RESULT_OK,intent);
				finish();
				return false;
			}
		});
	}
	/**
	 * Its View parameter fits a layout onClick handler. The picker is preset to 广东省 and 深圳市
	 * through the province and city extras.
	 */
	public void chooseCity(View view){
		view.setClickable(false);
		Intent intent=new Intent(this , CitySelectActivity.class);
		Bundle bundle=new Bundle();
		bundle.putString("province", "广东省");
		bundle.putString("city", "深圳市");
		intent.putExtras(bundle);
		startActivityForResult(intent, 1);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both branches make the row clickable again, so a cancelled picker does not leave it
		// disabled.
		if(data==null){
			chooseCity.setClickable(true);
		}else{
			// The province is read under the key provice. cityId arrives as a string, and parseInt
			// throws if it is missing or not numeric.
			String province = data.getExtras().getString("provice");
			String cityStr = data.getExtras().getString("city");
			cityId = Integer.parseInt(data.getExtras().getString("cityId"));
			City c = new City();
			// For 不限 the cityId is still stored and later returned, but the label shows 未填写.
			if("不限".equals(province)){
				city.setText("未填写");
			}else{
				c.setProvince(province);
				c.setCityName(cityStr);
				c.setCityId(cityId);
				city.setText(province+""+cityStr);
			}
			chooseCity.setClickable(true);
		}
	}
}
