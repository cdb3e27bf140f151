/*
 * Shows the user's system messages in a list that loads more when pulled up, split into four tabs:
 * all, collection, comment and dynamic. A presenter fetches each page and calls back
 * setMyRaiseSystemInfoData with JSON. The tag stored on ll_myRaise_systemInfo (null, or 0 to 3)
 * decides which running list and end id that page is added to. Each tab keeps its own running list
 * and the id of its last loaded message, and later pull-ups send that id to continue from there. A
 * tab click either shows the tab's stored list again or starts its first fetch, and initAdapter
 * rebuilds the adapter over whichever list is shown.
 */
package com.pelvelio.coolstart.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvelio.coolstart.CoolBaseActivity;
import com.pelvelio.coolstart.R;
import com.pelvelio.coolstart.adapter.MyBaseAdapter;
import com.pelvelio.coolstart.annotation.ViewById;
import com.pelvelio.coolstart.annotation.ViewUtils;
import com.pelvelio.coolstart.common.pojo.YcSysMessage;
import com.pelvelio.coolstart.common.pojo.YcSysMessageType;
import com.pelvelio.coolstart.compment.StatusBar;
import com.pelvelio.coolstart.presenter.MyRaiseSystemInfoPresenterImpl;
import com.pelvelio.coolstart.util.DateUtil;
import com.pelvelio.coolstart.util.JsonUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class MyRaiseSystemInfoActivity extends CoolBaseActivity implements IMyRaiseSystemInfoView, View.OnClickListener{

	@ViewById(R.id.statusBar)
	private StatusBar statusBar;
	private MyRaiseSystemInfoPresenterImpl presenter;
	@ViewById(R.id.tv_myRaise_systemInfo_allInfo)
	private TextView tv_myRaise_systemInfo_allInfo;
	@ViewById(R.id.tv_myRaise_systemInfo_followInfo)
	private TextView tv_myRaise_systemInfo_collectionInfo;
	@ViewById(R.id.tv_myRaise_systemInfo_commentInfo)
	private TextView tv_myRaise_systemInfo_commentInfo;
	@ViewById(R.id.tv_myRaise_systemInfo_dynamicInfo)
	private TextView tv_myRaise_systemInfo_dynamicInfo;
	@ViewById(R.id.view_myRaise_systemInfo_allInfo)
	private View view_myRaise_systemInfo_allInfo;
	@ViewById(R.id.view_myRaise_systemInfo_followInfo)
	private View view_myRaise_systemInfo_followInfo;
	@ViewById(R.id.view_myRaise_systemInfo_commentInfo)
	private View view_myRaise_systemInfo_commentInfo;
	@ViewById(R.id.view_myRaise_systemInfo_dynamicInfo)
	private View view_myRaise_systemInfo_dynamicInfo;
	/**
	 * Stays true until the first pull-up, which only reveals the tab bar instead of loading.
	 */
	private Boolean firsIn = true;
	@ViewById(R.id.lv_myRaise)
	private PullToRefreshListView pullToRefreshListView;
	/**
	 * Holds the last parsed page for each tab. It stays null until that tab's first response, and
	 * onClick uses this to tell an unloaded tab from a loaded one.
	 */
	private List<YcSysMessage> allMessageList;
	private List<YcSysMessage> dynamicMessageList;
	private List<YcSysMessage> commentMessageList;
	private List<YcSysMessage> collectionMessageList;
	/**
	 * Running lists of every page received per tab. The adapter is built over one of these, so
	 * adding to it and calling notifyDataSetChanged shows the new rows.
	 */
	private List<YcSysMessage> totalAllMessageList;
	private List<YcSysMessage> totalDynamicMessageList;
	private List<YcSysMessage> totalCommentMessageList;
	private List<YcSysMessage> totalCollectionMessageList;
	@ViewById(R.id.ll_myRaise_systemInfo)
	private LinearLayout ll_myRaise_systemInfo;
	/**
	 * Id of the last message in each tab's latest non-empty page, sent as the starting point of
	 * the next request. It is empty before any page arrives.
	 */
	private String allEndId = "";
	private String dynamicEndId = "";
	private String commentEndId = "";
	private String collectionEndId = "";
	@ViewById(R.id.layout_nodata)
	private LinearLayout layout_nodata;
	@ViewById(R.id.tv_nodata)
	private TextView tv_nodata;
	/**
	 * Replaced by initAdapter on each tab switch, so notifyDataSetChanged only refreshes the list
	 * currently shown.
	 */
	private MyBaseAdapter adapter;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myraise_systeminfo);
		ViewUtils.inject(this);
		initData();
		initEvent();
	}
	private void initData(){
		presenter = new MyRaiseSystemInfoPresenterImpl(this);
		// Loads the first page of the all tab. An empty end id and type 0 ask for the start of the
		// unfiltered list, and the tag is still null, so the response goes to the all branch.
		presenter.getMyRaiseSystemInfoData("10","",0);
		totalAllMessageList = new ArrayList<YcSysMessage>();
		totalDynamicMessageList = new ArrayList<YcSysMessage>();
		totalCommentMessageList = new ArrayList<YcSysMessage>();
		totalCollectionMessageList = new ArrayList<YcSysMessage>();
		
	}
	private void initEvent(){
		statusBar.setOnBackEvent(new StatusBar.OnBackEventListener() {
			
			@Override
			public boolean onBack(View v) {
				finish();
				return true;
			}
		});
		tv_myRaise_systemInfo_allInfo.setOnClickListener(this);
		tv_myRaise_systemInfo_commentInfo.setOnClickListener(this);
		tv_myRaise_systemInfo_collectionInfo.setOnClickListener(this);
		tv_myRaise_systemInfo_dynamicInfo.setOnClickListener(this);
		// Only pulling up at the list end triggers a refresh, which serves as load-more.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The first pull-up shows the tab bar and ends the refresh spinner after 700 ms
				// without requesting data.
				if(firsIn){
					ll_myRaise_systemInfo.setVisibility(View.VISIBLE);
					firsIn = false;
					pullToRefreshListView.postDelayed(new Runnable() {
						@Override
						public void run() {
							pullToRefreshListView.onRefreshComplete();
						}
					}, 700);
				}else if(null == ll_myRaise_systemInfo.getTag()){
					// With no tab chosen yet, pull-ups keep paging the all tab.
					presenter.getMyRaiseSystemInfoData("10",allEndId,0);
				}else{
					// Each tab asks for the next page after its own end id, filtered by its
					// message type; the all tab uses type 0.
					switch ((Integer)ll_myRaise_systemInfo.getTag()) {
					case 0:
						presenter.getMyRaiseSystemInfoData("10",allEndId,0);
						break;
					case 1:
						presenter.getMyRaiseSystemInfoData("10",collectionEndId,YcSysMessageType.COLLECTION.getValue());
						break;
					case 2:
						presenter.getMyRaiseSystemInfoData("10",commentEndId,YcSysMessageType.COMMENT.getValue());
						break;
					case 3:
						presenter.getMyRaiseSystemInfoData("10",dynamicEndId,YcSysMessageType.DYNAMIC.getValue());
						break;
					}
				}
			}
		});
	}

	
	

	@Override
	public void setMyRaiseSystemInfoData(String response) {
		// A null tag means no tab was clicked yet, so the page is handled as the all tab.
		if(null == ll_myRaise_systemInfo.getTag()){
			allMessageList = JsonUtil.parseArray(response, YcSysMessage.class);
			// Example: the first page has 10 messages ending with id 57. The running list is
			// empty, so the adapter is built over it and allEndId becomes "57". The next page is
			// added to the same list and only notifies the adapter.
			if(allMessageList.size()>0){
				//设置索引
				if(totalAllMessageList.size()==0){
					totalAllMessageList.addAll(allMessageList);
					initAdapter(totalAllMessageList);
				}else{
					totalAllMessageList.addAll(allMessageList);
					adapter.notifyDataSetChanged();
				}
				allEndId = String.valueOf(allMessageList.get(allMessageList.size()-1).getId());
			}else{
				//数据未获取到
				if(totalAllMessageList.size()==0){
					if(adapter != null){
						initAdapter(totalAllMessageList);
					}
					Toast.makeText(this, "暂无数据", Toast.LENGTH_SHORT).show();
				}else{
					// An empty page after earlier ones means the end was reached. The list is
					// rebuilt over the stored rows and a no-more-data toast is shown. The end id
					// is unchanged, so another pull-up asks for the same point.
					initAdapter(totalAllMessageList);
					Toast.makeText(this, "没有更多数据了", Toast.LENGTH_SHORT).show();
				}
			}
		}else{
			// Tags 1 to 3 repeat the same add-or-build steps against the collection, comment and
			// dynamic lists and their own end ids.
			switch ((Integer)ll_myRaise_systemInfo.getTag()) {
			case 0:
				allMessageList = JsonUtil.parseArray(response, YcSysMessage.class);
				if(allMessageList.size()>0){
					//设置索引
					if(totalAllMessageList.size()==0){
						totalAllMessageList.addAll(allMessageList);
						initAdapter(totalAllMessageList);
					}else{
						totalAllMessageList.addAll(allMessageList);
						adapter.notifyDataSetChanged();
					}
					allEndId = String.valueOf(allMessageList.get(allMessageList.size()-1).getId());
				}else{
					//数据未获取到
					if(totalAllMessageList.size()==0){
						if(adapter != null){
							initAdapter(totalAllMessageList);
						}
						Toast.makeText(this, "暂无数据", Toast.LENGTH_SHORT).show();
					}else{
						initAdapter(totalAllMessageList);
						Toast.makeText(this, "没有更多数据了", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case 1:
				collectionMessageList = JsonUtil.parseArray(response, YcSysMessage.class);
				if(collectionMessageList.size()>0){
					//设置索引
					if(totalCollectionMessageList.size()==0){
						totalCollectionMessageList.addAll(collectionMessageList);
						initAdapter(totalCollectionMessageList);
					}else{
						totalCollectionMessageList.addAll(collectionMessageList);
						adapter.notifyDataSetChanged();
					}
					collectionEndId = String.valueOf(collectionMessageList.get(collectionMessageList.size()-1).getId());
				}else{
					//数据未获取到
					if(totalCollectionMessageList.size()==0){
						if(adapter != null){
							initAdapter(totalCollectionMessageList);
						}
						Toast.makeText(this, "暂无数据", Toast.LENGTH_SHORT).show();
					}else{
						initAdapter(totalCollectionMessageList);
						Toast.makeText(this, "没有更多数据了", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case 2:
				commentMessageList = JsonUtil.parseArray(response, YcSysMessage.class);
				if(commentMessageList.size()>0){
					//设置索引
					if(totalCommentMessageList.size()==0){
						totalCommentMessageList.addAll(commentMessageList);
						initAdapter(totalCommentMessageList);
					}else{
						totalCommentMessageList.addAll(commentMessageList);
						adapter.notifyDataSetChanged();
					}
					commentEndId = String.valueOf(commentMessageList.get(commentMessageList.size()-1).getId());
				}else{
					//数据未获取到
					if(totalCommentMessageList.size()==0){
						if(adapter != null){
							initAdapter(totalCommentMessageList);
						}
						Toast.makeText(this, "暂无数据", Toast.LENGTH_SHORT).show();
					}else{
						initAdapter(totalCommentMessageList);
						Toast.makeText(this, "没有更多数据了", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case 3:
				dynamicMessageList = JsonUtil.parseArray(response, YcSysMessage.class);
				if(dynamicMessageList.size()>0){
					//设置索引
					if(totalDynamicMessageList.size()==0){
						totalDynamicMessageList.addAll(dynamicMessageList);
						initAdapter(totalDynamicMessageList);
					}else{
						totalDynamicMessageList.addAll(dynamicMessageList);
						adapter.notifyDataSetChanged();
					}
					dynamicEndId = String.valueOf(dynamicMessageList.get(dynamicMessageList.size()-1).getId());
				}else{
					//数据未获取到
					if(totalDynamicMessageList.size()==0){
						if(adapter != null){
							initAdapter(totalDynamicMessageList);
						}
						Toast.makeText(this, "暂无数据", Toast.LENGTH_SHORT).show();
					}else{
						initAdapter(totalDynamicMessageList);
						Toast.makeText(this, "没有更多数据了", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}
		}
		// Ends the pull-up spinner in every branch, including empty pages.
		pullToRefreshListView.onRefreshComplete();
	}

	/**
	 * Builds a new adapter over the given list and attaches it, replacing any earlier one. The
	 * list is held by reference, so later addAll calls on it appear after notifyDataSetChanged.
	 */
	private void initAdapter(final List<YcSysMessage> list){
		adapter = new MyBaseAdapter(list, this) {
			
			@Override
			public View createView(int position, View convertView,
					ViewGroup parent) {
				// Reuses a recycled row and its ViewHolder, and inflates and tags a new row only
				// when none is given.
				ViewHolder holder = null;
				if(convertView == null){
					convertView = getLayoutInflater().inflate(R.layout.activity_myraise_systeminfo_item, null);
					holder = new ViewHolder(convertView);
					convertView.setTag(holder);
				}else{
					holder =(ViewHolder)convertView.getTag();
				}
				//赋值
				YcSysMessage sysMessage = list.get(position);
				holder.tv_myRaise_systemInfo_date.setText(DateUtil.formatDate(sysMessage.getCreateTime()));
				// Messages with empty text show a fixed placeholder label instead.
				if(TextUtils.isEmpty(sysMessage.getMsgContent())){
					holder.tv_myRaise_systemInfo_content.setText("图片");
				}else{
					holder.tv_myRaise_systemInfo_content.setText(sysMessage.getMsgContent());
				}
				// Types 2, 3 and 4 get the comment, follow and dynamic labels from resources; any
				// other type is labeled as a system message.
				switch (sysMessage.getType()) {
				case 2:
					holder.tv_myRaise_systemInfo_infoType.setText(getString(R.string.myRaise_systemInfo_commentInfo));
					break;
				case 3:
					holder.tv_myRaise_systemInfo_infoType.setText(getString(R.string.artRaiseDetail_follow));
					break;
				case 4:
					holder.tv_myRaise_systemInfo_infoType.setText(getString(R.string.myRaise_systemInfo_dynamicinfo));
					break;
				default:
					holder.tv_myRaise_systemInfo_infoType.setText("系统");
					break;
				}
				return convertView;
			}
		};
		pullToRefreshListView.setAdapter(adapter);
	}
	@Override
	public void onClick(View v) {
		// Every click first clears all four tab indicators, then the matching case highlights its
		// own.
		resetTab();
		switch (v.getId()) {
		case R.id.tv_myRaise_systemInfo_allInfo:
			// A null last page means this tab never got a response, so its first page is fetched.
			// Otherwise the stored rows are shown again without a request.
			if(allMessageList == null){
				presenter.getMyRaiseSystemInfoData("10","",0);
			}else{
				initAdapter(totalAllMessageList);
				if(totalAllMessageList.size()==0){
					Toast.makeText(this, "暂无数据", Toast.LENGTH_SHORT).show();
				}
			}
			// Later pull-ups and setMyRaiseSystemInfoData read the tag set here to pick this tab's
			// list and end id.
			ll_myRaise_systemInfo.setTag(0);
			view_myRaise_systemInfo_allInfo.setBackgroundColor(getResources().getColor(R.color.cool_bar_background));
			break;
		// This tab is backed by the collection lists and end id, and it asks for the collection
		// message type.
		case R.id.tv_myRaise_systemInfo_followInfo:
			if(collectionMessageList == null){
				presenter.getMyRaiseSystemInfoData("10","",YcSysMessageType.COLLECTION.getValue());
			}else{
				initAdapter(totalCollectionMessageList);
				if(totalCollectionMessageList.size()==0){
					Toast.makeText(this, "暂无数据", Toast.LENGTH_SHORT).show();
				}
			}
			ll_myRaise_systemInfo.setTag(1);
			view_myRaise_systemInfo_followInfo.setBackgroundColor(getResources().getColor(R.color.cool_bar_background));
			break;
		case R.id.tv_myRaise_systemInfo_commentInfo:
			if(commentMessageList == null){
				presenter.getMyRaiseSystemInfoData("10","",YcSysMessageType.COMMENT.getValue());
			}else{
				initAdapter(totalCommentMessageList);
				if(totalCommentMessageList.size()==0){
					Toast.makeText(this, "暂无数据", Toast.LENGTH_SHORT).show();
				}
			}
			ll_myRaise_systemInfo.setTag(2);
			view_myRaise_systemInfo_commentInfo.setBackgroundColor(getResources().getColor(R.color.cool_bar_background));
			break;
		case R.id.tv_myRaise_systemInfo_dynamicInfo:
			if(dynamicMessageList == null){
				presenter.getMyRaiseSystemInfoData("10","",YcSysMessageType.DYNAMIC.getValue());
			}else{
				initAdapter(totalDynamicMessageList);
				if(totalDynamicMessageList.size()==0){
					Toast.makeText(this, "暂无数据", Toast.LENGTH_SHORT).show();
				}
			}
			ll_myRaise_systemInfo.setTag(3);
			view_myRaise_systemInfo_dynamicInfo.setBackgroundColor(getResources().getColor(R.color.cool_bar_background));
			break;
		default:
			break;
		}
	}

	
	private void resetTab(){
		view_myRaise_systemInfo_allInfo.setBackgroundColor(Color.WHITE);
		view_myRaise_systemInfo_followInfo.setBackgroundColor(Color.WHITE);
		view_myRaise_systemInfo_commentInfo.setBackgroundColor(Color.WHITE);
		view_myRaise_systemInfo_dynamicInfo.setBackgroundColor(Color.WHITE);
	}
	
	/**
	 * Caches the three text views of one row so recycled rows skip findViewById.
	 */
	class ViewHolder{

		private TextView tv_myRaise_systemInfo_date;
		private TextView tv_myRaise_systemInfo_content;
		private TextView tv_myRaise_systemInfo_infoType;

		public ViewHolder(View view){
			tv_myRaise_systemInfo_date = (TextView)view.findViewById(R.id.tv_myRaise_systemInfo_date);
			tv_myRaise_systemInfo_content = (TextView)view.findViewById(R.id.tv_myRaise_systemInfo_content);
			tv_myRaise_systemInfo_infoType = (TextView)view.findViewById(R.id.tv_myRaise_systemInfo_infoType);
		}
	}
}
