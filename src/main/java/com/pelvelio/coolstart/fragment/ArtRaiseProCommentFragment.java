/*
 * Shows a project's comments in a paged list, with a bottom popup bar that opens a dialog for
 * posting a comment. onCreateView reads the arguments, asks the presenter for the first page and
 * shows the popup. The presenter calls back setArtRaiseProCommentData with each page's JSON, and
 * showAddCommentsSuccess or showAddCommentsError after a post. Loaded and posted comments live in
 * totalCommentList, which backs the adapter. The fragment also swaps handlers with
 * ArtRaiseDetailActivity: it keeps the activity's handler to report the comment count and installs
 * its own, so the activity can show or hide the bar.
 */
package com.pelvelio.coolstart.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvelio.coolstart.App;
import com.pelvelio.coolstart.R;
import com.pelvelio.coolstart.activity.ArtRaiseDetailActivity;
import com.pelvelio.coolstart.adapter.MyBaseAdapter;
import com.pelvelio.coolstart.common.DateFormatUtil;
import com.pelvelio.coolstart.common.ImagePattern;
import com.pelvelio.coolstart.common.pojo.User;
import com.pelvelio.coolstart.common.pojo.YcComment;
import com.pelvelio.coolstart.compment.CoolDialog;
import com.pelvelio.coolstart.compment.CoolListView;
import com.pelvelio.coolstart.compment.RoundImageView;
import com.pelvelio.coolstart.enumtype.ModularType;
import com.pelvelio.coolstart.presenter.ArtRaiseProCommentPresenterImpl;
import com.pelvelio.coolstart.util.EditUtil;
import com.pelvelio.coolstart.util.JsonUtil;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * 项目评论页碎片
 */
public class ArtRaiseProCommentFragment extends Fragment implements
		IArtRaiseProCommentView {

	/**
	 * Every comment shown, in list order: fetched pages are appended at the end and locally posted
	 * comments are added at the front. The adapter reads rows directly from this list.
	 */
	@SuppressWarnings("unchecked")
	private LinkedList<YcComment> totalCommentList;
	/**
	 * Only the most recently parsed page; its size decides whether more pages may follow.
	 */
	private List<YcComment> commentList;
	private CoolDialog dialog;
	private Button btn_addComments_send;
	private EditText et_btn_addComments_content;
	private LinearLayout ll_loading;
	private Button btn_loadmore;
	private String projectID,creatorID;
	private MyBaseAdapter adapter;
	private ArtRaiseProCommentPresenterImpl presenter;
	/**
	 * Id of the last comment in the latest non-empty page, sent as the cursor for the next page;
	 * it stays 0 until a page arrives.
	 */
	private int endId = 0;
	/**
	 * Read once when the fragment is built; addComments refills these from the saved session if no
	 * user was loaded then.
	 */
	private String userId = App.getInstance().getSavedUserId();
	private User user = App.getInstance().getCurrentUser();
	private String userImage;                   
	private PopupWindow pop;
	private Handler commentHandler;
	/**
	 * Comment count taken from the arguments and raised by one after each successful post.
	 */
	private int commentQuantities;
	private LinearLayout layout_nodata;
	private TextView tv_nodata;
	private CoolListView lv_artRaiseDetail;
		
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
			// The list view must be found before initData and showPop, because both the adapter
			// setup and the popup anchor use it.
			View contentView = inflater.inflate(R.layout.activity_artraise_detail_comment_lv, container,false);
			lv_artRaiseDetail = (CoolListView)contentView.findViewById(R.id.lv_artRaiseDetail);
			ArtRaiseDetailActivity activity = (ArtRaiseDetailActivity)getActivity();
			// Keeps the activity's handler for reporting counts before installing this fragment's
			// handler in its place.
			commentHandler = activity.handler;
			activity.setHandler(handler);
			layout_nodata = (LinearLayout)contentView.findViewById(R.id.layout_nodata);
			tv_nodata = (TextView)contentView.findViewById(R.id.tv_nodata);
			initData();
		    showPop();
			return contentView;
	}
	
	
	// 111: 显示底部评论栏, 222: 隐藏底部评论栏
	private Handler handler =new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Any other message code is ignored; both cases do nothing once the popup has been
			// cleared to null.
			switch(msg.what){
				case 111:
					if(pop != null)
						pop.showAtLocation(lv_artRaiseDetail,Gravity.BOTTOM, 0, EditUtil.dp2px(getActivity(),44));
					break;
				case 222:
					if(pop != null)
						pop.dismiss();
					break;
			}
		}
	}; 
	
	private void initData() {
		// getArguments() must be non-null, so the fragment has to be created with a Bundle holding
		// these keys.
		projectID = getArguments().getString("projectID");
		creatorID = getArguments().getString("creatorID");
		commentQuantities = getArguments().getInt("commentQuantities");
		presenter = new ArtRaiseProCommentPresenterImpl(this);
		// endId is still 0 on a fresh fragment, so the list starts empty and the first page is
		// requested. Otherwise pages were fetched before, and only the adapter is rebuilt over
		// the comments kept.
		if (endId == 0) {
			totalCommentList = new LinkedList<YcComment>();
			// Page requests use the id of the last comment seen; 0 asks for the first page.
			presenter.getArtRaiseProCommentData(projectID,String.valueOf(0));
		} else {
			initAdapter();
		}

	}
	
	
	private void showPop() {
		// Each call builds a new popup, so callers clear or dismiss the old one first.
		pop = new PopupWindow(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		View view = getActivity().getLayoutInflater().inflate(R.layout.activity_artraise_detail_comment, null);			
		RoundImageView pic = (RoundImageView) view.findViewById(R.id.pic);
		// When no user is known, the avatar keeps whatever the layout sets.
		if (user != null) {
			if (!TextUtils.isEmpty(userId)) {
				// The avatar URL is the server prefix plus the user's medium-size icon path; it is
				// loaded only when an icon is set.
				userImage = "http://www.app-server.example/facade/" + user.getIconUrl(ImagePattern.Icon.M.getValue());
				if(!TextUtils.isEmpty(user.getIcon())){
					App.getInstance().getBitmapUtils().display(pic,userImage);
				}else{
					pic.setImageResource(R.drawable.user_default);
				}
			} else {
				pic.setImageResource(R.drawable.user_default);
			}
		}
		pop.setContentView(view);
		view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Commenting needs a logged-in user.
						if (App.getInstance().checkLogin(ModularType.CONTACT)) {
							addComments();
						}
					}
				});
		// Without focus the popup leaves input to the window under it, and outside touches are
		// allowed.
		pop.setFocusable(false);
		pop.setOutsideTouchable(true);
		pop.setAnimationStyle(R.style.AnimationPreview);
		// The popup is anchored at the screen bottom, raised 44dp converted to pixels, the same
		// offset the handler uses when re-showing it.
		pop.showAtLocation(lv_artRaiseDetail, Gravity.BOTTOM, 0,EditUtil.dp2px(getActivity(), 44));
	}
	
	/**
	 * 
	 * 发表评论对话框
	 */
	private void addComments() {
		if (user == null) {
			// my space has not loaded the profile yet (or the user has just logged in): the session's id, name and icon
			userId = App.getInstance().getSavedUserId();
			user = new User(userId);
			user.setNickName(App.getInstance().getKeyFromShare("nickname"));
			user.setIcon(App.getInstance().getKeyFromShare("icon"));
			userImage = "http://www.app-server.example/facade/" + user.getIconUrl(ImagePattern.Icon.M.getValue());
		}
		// The dialog is created once and reused; the views are looked up again and the send
		// listener rebound after each show.
		if (dialog == null) {
			dialog = new CoolDialog(getActivity(), R.style.Custom_Progress);
		}
		dialog.setCanceledOnTouchOutside(true);
		dialog.show(R.layout.activity_artraise_detail_addcomment);
		View view = dialog.getPanel();
		ImageView iv_addComments_pic = (ImageView) view.findViewById(R.id.iv_addComments_pic);
		
		if(!TextUtils.isEmpty(user.getIcon())){
			App.getInstance().getBitmapUtils().display(iv_addComments_pic,userImage);
		}else{
			iv_addComments_pic.setImageResource(R.drawable.user_default);
		}
			
		btn_addComments_send = (Button) view.findViewById(R.id.btn_addComments_send);
		et_btn_addComments_content = (EditText) view.findViewById(R.id.et_btn_addComments_content);
		btn_addComments_send.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Whitespace-only input is rejected, but the untrimmed text is what gets
						// submitted.
						if(TextUtils.isEmpty(et_btn_addComments_content.getText().toString().trim())){
							Toast.makeText(getActivity(),"不能发表空白评论。", Toast.LENGTH_SHORT).show();
						}else{
							presenter.submitComments(projectID, userId, et_btn_addComments_content.getText().toString());
							// The button stays disabled until showAddCommentsSuccess enables it
							// again, which blocks double submission while a request is pending.
							btn_addComments_send.setEnabled(false);
						}
					}
		});
	}
	
	/**
	 * 
	 * 适配器
	 */
	private void initAdapter() {

		// The adapter holds totalCommentList itself, so appending or prepending to it followed by
		// notifyDataSetChanged refreshes the rows.
		adapter = new MyBaseAdapter(totalCommentList,getActivity()) {

			@Override
			public View createView(final int position, View convertView,
					ViewGroup parent) {
				ViewHolder holder;
				// Recycled rows reuse the ViewHolder stored in the tag instead of looking up their
				// four views again.
				if (convertView == null) {
					convertView = ArtRaiseProCommentFragment.this.getActivity().getLayoutInflater().inflate(R.layout.activity_artraise_detail_procomment,parent, false);
					holder = new ViewHolder(convertView);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				YcComment comment = totalCommentList.get(position);
				holder.tv_artRaiseDetail_proComment_commentContent.setText(comment.getContent());
				holder.tv_artRaiseDetail_proComment_dateTime.setText(DateFormatUtil.dateFormat(comment.getCreatetime()));
				if (comment.getUser() != null) {
					String imageUrl = "http://www.app-server.example/facade/" + comment.getUser().getIconUrl(ImagePattern.Icon.M.getValue());
					if(comment.getUser().getIcon() != null){
						App.getInstance().getBitmapUtils().display(holder.iv_artRaiseDetail_proComment_pic,imageUrl);
					}else{
						holder.iv_artRaiseDetail_proComment_pic.setImageResource(R.drawable.user_default);
					}
					holder.tv_artRaiseDetail_proComment_name.setText(comment.getUser().getNickName());
				} else {
					holder.iv_artRaiseDetail_proComment_pic.setImageResource(R.drawable.user_default);
					holder.tv_artRaiseDetail_proComment_name.setText("未知");
				}
				return convertView;
			}

		};
		try {
			View footView = getActivity().getLayoutInflater().inflate(R.layout.activity_artraisedetail_procomment_footview,null);
			ll_loading = (LinearLayout) footView.findViewById(R.id.ll_loading);
			// Pages hold at most 10 comments, so fewer than 10 at setup means there is nothing
			// more to load; for example, a first page of 7 hides the loading area.
			if(totalCommentList.size() < 10){
				ll_loading.setVisibility(View.GONE);
			}
			btn_loadmore = (Button) footView.findViewById(R.id.btn_loadmore);
			btn_loadmore.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Requests the page after endId; the result arrives in
							// setArtRaiseProCommentData, which appends it.
							presenter.getArtRaiseProCommentData(projectID,String.valueOf(endId));
						}
			});

			// The footer is added before setAdapter, the order the list view uses to include it.
			lv_artRaiseDetail.addFooterView(footView);
			lv_artRaiseDetail.setAdapter(adapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setArtRaiseProCommentData(String response) {
		// The parsed list is used without a null check, so the parser must return a list for every
		// response.
		commentList = JsonUtil.parseArray(response, YcComment.class);
		if(commentList.size() > 0){
			// An empty list means this is the first page, so the adapter is built now; later pages
			// only extend the list and refresh it.
			if(totalCommentList.size() == 0){
				totalCommentList.addAll(commentList);
				initAdapter();
			}else{
				// A short page is the last one; for example, 10 plus 4 comments hides the footer
				// after the second page.
				if(commentList.size() < 10){
					ll_loading.setVisibility(View.GONE);
				}
				totalCommentList.addAll(commentList);
				adapter.notifyDataSetChanged();
			}
			// The cursor moves to the id of the page's last item, so the next request continues
			// after it.
			endId = commentList.get(commentList.size() - 1).getId();
		}else{
			if(totalCommentList.size() == 0){
				layout_nodata.setVisibility(View.VISIBLE);
				tv_nodata.setText("暂无评论");
			}else{
				// An empty later page hides the loading area after a one-second delay, posted on
				// this fragment's handler.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						ll_loading.setVisibility(View.GONE);
					}
				}, 1000);
			}
		}
	}

	@Override
	public void showAddCommentsSuccess() {
		Toast.makeText(getActivity(),"评论成功",Toast.LENGTH_SHORT).show();
		// The dialog always exists here, because a post can only start from addComments, which
		// creates it.
		dialog.hide();
		btn_addComments_send.setEnabled(true);
		if(layout_nodata.getVisibility() == View.VISIBLE){
			layout_nodata.setVisibility(View.GONE);
		}
		// The new comment is built locally from the dialog text and current user instead of being
		// re-fetched, and it is placed first in the list.
		YcComment ycComment = new YcComment();
		ycComment.setContent(et_btn_addComments_content.getText().toString());
		// The timestamp is the device's local time, with the month written without a leading zero.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-dd HH:mm:ss");
		java.util.Date date = new Date();
		String curTime = sdf.format(date);
		ycComment.setCreatetime(curTime);
		ycComment.setName(user.getNickName());
		ycComment.setUser(user);
		totalCommentList.addFirst(ycComment);
		
		// With no adapter yet (the list was empty), posting builds it; the list's new size of 1
		// then hides the loading footer.
		if(adapter == null){
			initAdapter();
		}else{
			adapter.notifyDataSetChanged();
		}
		++commentQuantities;
		// Sends code 2 with the new count in arg1 to the activity's handler; counts above 99 are
		// not sent, so going from 99 to 100 sends nothing, though the count still rises.
		Message message = Message.obtain();
		message.what = 2;
		message.arg1 = commentQuantities;
		if(commentQuantities <= 99){
			commentHandler.sendMessage(message);
		}
	}

	@Override
	public void showAddCommentsError() {
		Toast.makeText(getActivity(),"评论失败",Toast.LENGTH_SHORT).show();
	}

	/**
	 * Caches the four row views so each recycled row is filled without searching its layout.
	 */
	class ViewHolder {

		private ImageView iv_artRaiseDetail_proComment_pic;
		private TextView tv_artRaiseDetail_proComment_name;
		private TextView tv_artRaiseDetail_proComment_dateTime;
		private TextView tv_artRaiseDetail_proComment_commentContent;

		public ViewHolder(View view) {

			this.iv_artRaiseDetail_proComment_pic = (ImageView) view.findViewById(R.id.iv_artRaiseDetail_proComment_pic);
			this.tv_artRaiseDetail_proComment_name = (TextView) view.findViewById(R.id.tv_artRaiseDetail_proComment_name);
			this.tv_artRaiseDetail_proComment_dateTime = (TextView) view.findViewById(R.id.tv_artRaiseDetail_proComment_dateTime);
			this.tv_artRaiseDetail_proComment_commentContent = (TextView) view.findViewById(R.id.tv_artRaiseDetail_proComment_commentContent);
		}
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Hiding dismisses and drops the popup; showing again builds a fresh one through showPop.
		if(hidden){
			if (pop != null) {
				pop.dismiss();
				pop = null;
			}
		}else{
		    showPop();
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The popup goes with the view; a new view shows a new one.
		if (pop != null) {
			pop.dismiss();
			pop = null;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// 通过反射清空子FragmentManager
		try {
			// The field is looked up by name on the framework Fragment class.
			Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);

		} catch (NoSuchFieldException e) {
			// If the field or access is missing, detaching fails with an unchecked exception
			// instead of continuing.
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
