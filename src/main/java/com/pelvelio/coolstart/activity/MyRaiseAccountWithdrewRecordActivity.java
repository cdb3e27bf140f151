/*
 * Shows the withdrawal records in a pull-to-refresh list. onCreate binds the list and the progress
 * bar, then asks a presenter for the records. The data callback parses the JSON response into
 * YcWithdrawalsApply items and attaches a new adapter over them. Each row shows the amount scaled
 * by 10000, the formatted creation date and a processing state.
 */
package com.pelvelio.coolstart.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvelio.coolstart.CoolBaseActivity;
import com.pelvelio.coolstart.R;
import com.pelvelio.coolstart.adapter.MyBaseAdapter;
import com.pelvelio.coolstart.common.pojo.YcWithdrawalsApply;
import com.pelvelio.coolstart.presenter.MyRaiseAccountWithdrewRecordPresenterImpl;
import com.pelvelio.coolstart.util.DateUtil;
import com.pelvelio.coolstart.util.JsonUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

public class MyRaiseAccountWithdrewRecordActivity extends CoolBaseActivity implements IMyRaiseAccountWithdrewRecordView{
	private PullToRefreshListView lv_withdrew;
	private MyRaiseAccountWithdrewRecordPresenterImpl presenter;
	private ProgressBar progressBar;
	private MyBaseAdapter adapter;
	private List<YcWithdrawalsApply> withdrewRecords;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdrewrecord);
		// initView must run before initData so that the callbacks find the views already bound.
		initView();
		initData();
	}
	
	private void initView(){
		lv_withdrew=(PullToRefreshListView)findViewById(R.id.lv_withdrew);
		progressBar=(ProgressBar)findViewById(R.id.progressBar);
	}
	private void initData(){
		presenter=new MyRaiseAccountWithdrewRecordPresenterImpl(MyRaiseAccountWithdrewRecordActivity.this);
		presenter.getMyRaiseAccountWithdrewRecord("");
	}

	@Override
	public void showLoading() {
		progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void hideLoading() {
		progressBar.setVisibility(View.GONE);
	}

	@Override
	public void showError() {
		
	}

	@Override
	public void setMyRaiseAccountWithdrewRecord(String response) {
		// Each response replaces withdrewRecords; a null parse result skips the adapter rebuild.
		withdrewRecords=JsonUtil.parseArray(response, YcWithdrawalsApply.class);
		if(withdrewRecords!=null){
			initAdapter();
		}
	}
	
	private void initAdapter(){
		adapter=new MyBaseAdapter(withdrewRecords,MyRaiseAccountWithdrewRecordActivity.this) {
			@Override
			public View createView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder=null;
				// Same recycling pattern: a row is inflated with a new holder only when
				// convertView is null.
				if(convertView==null){
					convertView=getLayoutInflater().inflate(R.layout.fragment_withdrewrecord_item, parent, false);
					holder=new ViewHolder(convertView);
					convertView.setTag(holder);
				}else{
					holder=(ViewHolder)convertView.getTag();
				}
				
				YcWithdrawalsApply apply=withdrewRecords.get(position);
				
				// The amount is multiplied by 10000, as on the account screen, so 0.5 would show
				// as "5000.0".
				holder.tv_withdrewRecord_withdrewAmount.setText(String.valueOf(apply.getMoney()*10000));
				// DateUtil.stringToDate formats the createtime string for display.
				holder.tv_withdrewRecord_withdrewDate.setText(DateUtil.stringToDate(apply.getCreatetime()));
				// isDeal values 0 and 1 map to the two state labels; any other value sets no state
				// text.
				switch(apply.getIsDeal()){
				case 0:
					holder.tv_withdrewRecord_withdrewState.setText("正在处理");
					break;
				case 1:
					holder.tv_withdrewRecord_withdrewState.setText("已提现");
					break;
				}
				return convertView;
			}
		};
		lv_withdrew.setAdapter(adapter);
	}
	
	/**
	 * Caches the row's views; the constructor looks up the date, amount and state views.
	 */
	class ViewHolder{
		private TextView tv_withdrewRecord_position;
		private TextView tv_withdrewRecord_withdrewDate;
		private TextView tv_withdrewRecord_withdrewAmount;
		private TextView tv_withdrewRecord_withdrewState;
		
		public ViewHolder(View v){
			tv_withdrewRecord_withdrewDate=(TextView)v.findViewById(R.id.tv_withdrewRecord_withdrewDate);
			tv_withdrewRecord_withdrewAmount=(TextView)v.findViewById(R.id.tv_withdrewRecord_withdrewAmount);
			tv_withdrewRecord_withdrewState=(TextView)v.findViewById(R.id.tv_withdrewRecord_withdrewState);
		}
	}
}
