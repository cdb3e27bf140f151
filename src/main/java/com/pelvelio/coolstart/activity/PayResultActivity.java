/*
 * Shows a payment receipt built from a YcPayRecord and a project name passed in the starting
 * intent, and opens the main screen on confirm. initData writes into the injected views, so it
 * must run after ViewUtils.inject. The intent is expected to carry a "ycPayRecord" extra that has
 * an address.
 */
package com.pelvelio.coolstart.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvelio.coolstart.CoolBaseActivity;
import com.pelvelio.coolstart.MainViewPageActivity;
import com.pelvelio.coolstart.R;
import com.pelvelio.coolstart.annotation.ViewById;
import com.pelvelio.coolstart.annotation.ViewUtils;
import com.pelvelio.coolstart.common.pojo.YcPayRecord;
import com.pelvelio.coolstart.util.DateUtil;

public class PayResultActivity extends CoolBaseActivity {

	
	@ViewById(R.id.tv_payResult_movieName)
	private TextView tv_payResult_movieName;
	@ViewById(R.id.tv_payResult_address)
	private TextView tv_payResult_address;
	@ViewById(R.id.tv_payResult_investMoney)
	private TextView tv_payResult_investMoney;
	@ViewById(R.id.tv_payResult_totalMoney)
	private TextView tv_payResult_totalMoney;
	@ViewById(R.id.tv_payResult_payType)
	private TextView tv_payResult_payType;
	@ViewById(R.id.iv_payResult_payType)
	private ImageView iv_payResult_payType;
	@ViewById(R.id.tv_payResult_time)
	private TextView tv_payResult_time;
	@ViewById(R.id.btn_payResult_confirm)
	private Button btn_payResult_confirm;
	private YcPayRecord ycPayRecord;
	private String projectName;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payresult);
		ViewUtils.inject(this);
		initData();
		initEvent();
	}
	private void initData(){
		ycPayRecord = (YcPayRecord)getIntent().getSerializableExtra("ycPayRecord");
		projectName = getIntent().getStringExtra("projectName");
		
		tv_payResult_movieName.setText(projectName);
		tv_payResult_address.setText(ycPayRecord.getAddress().getAddress());
		// The record's money is scaled by 10000 per share. For example, money 0.5 and number 3
		// show "5000.0/份 *3", and the total line shows "-15000.0"; the floating-point math gives
		// the trailing ".0".
		tv_payResult_investMoney.setText(ycPayRecord.getMoney()*10000f + "/份" + " *" + ycPayRecord.getNumber());
		tv_payResult_totalMoney.setText("-"+String.valueOf(ycPayRecord.getMoney()*10000f*ycPayRecord.getNumber()));
		// The time shown is the current device time when the screen opens, not a time taken from
		// the record.
		tv_payResult_time.setText(DateUtil.getCurrDatetime());
	}
	private void initEvent(){
		btn_payResult_confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Starts the main screen as a new activity; this screen is not finished here.
				startActivity(new Intent(PayResultActivity.this,MainViewPageActivity.class));
			}
		});
	}
	
}
