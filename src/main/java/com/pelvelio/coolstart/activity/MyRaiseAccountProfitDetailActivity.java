/*
 * Lists profit records in an expandable list: each group row is a YcDividendRecord, and its
 * children are that record's detail entries. onCreate binds the views and asks a presenter for the
 * data. The view callbacks show or hide the progress bar, show a toast on error, or take the JSON
 * response. The response is parsed into the parallel group and child lists before the adapter is
 * rebuilt over them. Expanding one group collapses the others.
 */
package com.pelvelio.coolstart.activity;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvelio.coolstart.R;
import com.pelvelio.coolstart.adapter.MyExpandableAdapter;
import com.pelvelio.coolstart.common.pojo.YcDividendRecord;
import com.pelvelio.coolstart.common.pojo.YcDividendRecordDetails;
import com.pelvelio.coolstart.presenter.MyRaiseAccountProfitDetailPresenterImpl;
import com.pelvelio.coolstart.util.DateUtil;
import com.pelvelio.coolstart.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

public class MyRaiseAccountProfitDetailActivity extends Activity implements IMyRaiseAccountProfitDetailView{
	private ProgressBar progressBar;
	private ExpandableListView expandListView;
	private MyExpandableAdapter adapter;
	private MyRaiseAccountProfitDetailPresenterImpl presenter;
	/**
	 * group and child are parallel lists: child.get(i) holds the detail entries of group.get(i),
	 * so the two must grow together.
	 */
	private List<YcDividendRecord> group;
	private List<List<YcDividendRecordDetails>> child;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profitdetail);
		// initView must run first because initData registers a listener on expandListView.
		initView();
		initData();
	}
	
	private void initView(){
		expandListView=(ExpandableListView)findViewById(R.id.expandListView);
		progressBar=(ProgressBar)findViewById(R.id.progressBar);
	}
	
	private void initData(){
		presenter=new MyRaiseAccountProfitDetailPresenterImpl(MyRaiseAccountProfitDetailActivity.this);
		presenter.getMyRaiseAccountProfitDetail();
		group=new ArrayList<YcDividendRecord>();
		child=new ArrayList<List<YcDividendRecordDetails>>();
		expandListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				// Collapsing every other group keeps at most one group open; expanding group 2 of
				// 4 collapses groups 0, 1 and 3. The count is read from the adapter set on the
				// list.
				int count=expandListView.getExpandableListAdapter().getGroupCount();
				for(int i=0;i<count;i++){
					if(groupPosition!=i){
						expandListView.collapseGroup(i);
					}
				}
			}
		});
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
		// An error also hides the progress bar, so the spinner does not stay up behind the toast.
		progressBar.setVisibility(View.GONE);
		Toast.makeText(MyRaiseAccountProfitDetailActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void setMyRaiseAccountProfitDetail(String response) {
		List<YcDividendRecord> ycDividendRecord=JsonUtil.parseArray(response,YcDividendRecord.class);
		// A null parse result leaves the list and adapter unchanged. Each non-null response
		// appends to group, and one list per record to child, and builds a new adapter.
		if(ycDividendRecord!=null){
			group.addAll(ycDividendRecord);
			for(YcDividendRecord record:ycDividendRecord){
				List<YcDividendRecordDetails> recordDetails=new ArrayList<YcDividendRecordDetails>();
				// child holds one list per group, empty when the record has no details.
				// createChildView reads child by groupPosition.
				if(record.getDividendRecordDetails().size()>0){
					child.add(record.getDividendRecordDetails());
				}else{
					child.add(recordDetails);
				}
			}
			initAdapter();
		}
	}
	
	private void initAdapter(){
		// The anonymous adapter reads the group and child fields directly, so each row reflects
		// the lists at the time it is drawn.
		adapter=new MyExpandableAdapter(group,child,MyRaiseAccountProfitDetailActivity.this) {
			@Override
			public View createGroupView(int groupPosition, boolean isExpanded, View convertView,
					ViewGroup parent) {
				GroupViewHolder holder=null;
				// Rows are recycled: a row is inflated and its holder stored as the tag only when
				// convertView is null; otherwise the cached holder is reused.
				if(convertView==null){
					convertView=getLayoutInflater().inflate(R.layout.fragment_profitdetail_groupitem, parent, false);
					holder=new GroupViewHolder(convertView);
					convertView.setTag(holder);
				}else{
					holder=(GroupViewHolder)convertView.getTag();
				}
				YcDividendRecord record=group.get(groupPosition);
				// Groups are numbered from 1, so group 0 shows "1".
				holder.tv_profitDetail_position.setText(String.valueOf(groupPosition+1));
				// The movie name is set only when the record has a microfilm.
				if(record.getMicrofilm()!=null){
					holder.tv_profitDetail_movieName.setText("《"+record.getMicrofilm().getName()+"》");
				}
				// Both amounts get the 万 suffix: the invested amount from getTotalRecordMoney and
				// the profit from getMoney.
				holder.tv_profitDetail_investAmount.setText(String.valueOf(record.getTotalRecordMoney())+"万");
				holder.tv_profitDetail_profitAmount.setText(record.getMoney()+"万");
				// The arrow points up for an expanded group and down for a collapsed one.
				if(isExpanded){
					holder.iv_profitDetail_expand.setImageResource(R.drawable.icon_expand_up);
				}else{
					holder.iv_profitDetail_expand.setImageResource(R.drawable.icon_expand_down);
				}
				return convertView;
			}
			@Override
			public View createChildView(int groupPosition, int childPosition,
					boolean isLastChild, View convertView, ViewGroup parent) {
				ChildViewHolder holder=null;
				if(convertView==null){
					convertView=getLayoutInflater().inflate(R.layout.fragment_profitdetail_childitem, parent, false);
					holder=new ChildViewHolder(convertView);
					convertView.setTag(holder);
				}else{
					holder=(ChildViewHolder)convertView.getTag();
				}
				// Depends on the list added to child when the records arrived. Children are
				// numbered from 1.
				YcDividendRecordDetails record=child.get(groupPosition).get(childPosition);
				holder.tv_profitDetail_child_position.setText(String.valueOf(childPosition+1));
				// DateUtil.stringToDate formats the record's createTime string for display.
				holder.tv_profitDetail_child_dividendDate.setText(DateUtil.stringToDate(record.getCreateTime()));
				holder.tv_profitDetail_child_dividendExplain.setText(record.getExplain());
				return convertView;
			}
		};
		expandListView.setAdapter(adapter);
		// The child divider is set again each time a new adapter is attached.
		expandListView.setChildDivider(new ColorDrawable(getResources().getColor(R.color.cool_white_2)));
	}
	
	/**
	 * Caches the group row's views so that recycled rows skip findViewById.
	 */
	class GroupViewHolder{
		private TextView tv_profitDetail_position;
		private TextView tv_profitDetail_movieName;
		private TextView tv_profitDetail_investAmount;
		private TextView tv_profitDetail_profitAmount;
		private ImageView iv_profitDetail_expand;
		public GroupViewHolder(View v){
			tv_profitDetail_position=(TextView)v.findViewById(R.id.tv_profitDetail_position);
			tv_profitDetail_movieName=(TextView)v.findViewById(R.id.tv_profitDetail_movieName);
			tv_profitDetail_investAmount=(TextView)v.findViewById(R.id.tv_profitDetail_investAmount);
			tv_profitDetail_profitAmount=(TextView)v.findViewById(R.id.tv_profitDetail_profitAmount);
			iv_profitDetail_expand=(ImageView)v.findViewById(R.id.iv_profitDetail_expand);
		}
	}
	
	/**
	 * Caches the detail row's views in the same way for child rows.
	 */
	class ChildViewHolder{
		private TextView tv_profitDetail_child_position;
		private TextView tv_profitDetail_child_dividendExplain;
		private TextView tv_profitDetail_child_dividendDate;
		public ChildViewHolder(View v){
			tv_profitDetail_child_position=(TextView)v.findViewById(R.id.tv_profitDetail_child_position);
			tv_profitDetail_child_dividendExplain=(TextView)v.findViewById(R.id.tv_profitDetail_child_dividendExplain);
			tv_profitDetail_child_dividendDate=(TextView)v.findViewById(R.id.tv_profitDetail_child_dividendDate);
		}
	}
}
