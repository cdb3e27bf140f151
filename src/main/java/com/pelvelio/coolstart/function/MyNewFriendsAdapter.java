/*
 * Lists pending friend requests, each row showing a nickname, an avatar with a VIP mark,
 * profession chips and a checkbox. Checking the box sends an accept request for that row's user,
 * and only a successful reply restyles the box into an "已接受" label. The checkbox tag holds the row
 * user's id, and the listener reads it back, so a recycled row always acts on the user it
 * currently shows. updateDate swaps in a whole new list and redraws.
 */
package com.pelvelio.coolstart.function;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.pelvelio.coolstart.App;
import com.pelvelio.coolstart.R;
import com.pelvelio.coolstart.common.ImagePattern;
import com.pelvelio.coolstart.common.pojo.Profession;
import com.pelvelio.coolstart.common.pojo.User;
import com.pelvelio.coolstart.compment.CoolProfession;
import com.pelvelio.coolstart.compment.RoundImageView;
import com.pelvelio.coolstart.util.ImageDownLoader;

import java.util.ArrayList;
import java.util.List;

public class MyNewFriendsAdapter extends BaseAdapter{
	private List<User> list = null;
	public ArrayList<String> selectListUserId=new ArrayList<String>();
	private App context;
	private ImageDownLoader mImageDownLoader;
 

	private String loginId;

	
	private App app;
	
	/**
	 * The context is cast to App here and again at its application context, so anything other than
	 * the App instance throws ClassCastException. loginId is the signed-in user and becomes the
	 * first id in the accept URL.
	 */
	public MyNewFriendsAdapter(Context context,List<User> list,String loginId) {
		mImageDownLoader=new ImageDownLoader(context);
		this.context = (App)context;
		this.list = list;
		this.loginId=loginId;
		
		this.app = (App) context.getApplicationContext();
	}

	/**
	 * Keeps the caller's list reference rather than a copy, so later changes the caller makes to
	 * it appear on the next redraw.
	 */
	public void updateDate(List<User> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids are not stable across updateDate calls.
		return position;
	}

	public Context getContext(){
		return context;
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View view, ViewGroup parent) 
	{
		final ViewHolder viewHolder;
		// A row is inflated only when there is no recycled view; otherwise the holder stored in
		// the tag gives back the child views without further lookups.
		if (view == null) {
			viewHolder = new ViewHolder();
			// 获取自定义根布局
			view = LayoutInflater.from(getContext()).inflate(R.layout.cool_function_my_new_frinds_item, null);
			viewHolder.tvTitle = (TextView) view.findViewById(R.id.friendtitle);
			viewHolder.tvimageview=(RoundImageView) view.findViewById(R.id.myfriendsimg);
			viewHolder.acceptBoxSelect=(CheckBox) view.findViewById(R.id.acceptBoxSelect);
			viewHolder.professions = (LinearLayout) view.findViewById(R.id.newFrinds_professions);
			view.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) view.getTag();
		}

		viewHolder.tvTitle.setText(list.get(position).getNickName());
		
		// Built from the server prefix plus the user's icon path at size M, so this string is
		// never null.
		String mImageUrl = "http://www.server.example/facade/"+list.get(position).getIconUrl(ImagePattern.Icon.M.getValue());
		

		viewHolder.tvimageview.setTag(mImageUrl);
		if (mImageUrl!=null) {
			context.getBitmapUtils().display(viewHolder.tvimageview, mImageUrl);
			//判断是否为VIP
			viewHolder.tvimageview.setVip(list.get(position).getIsVip()!=null&&list.get(position).getIsVip()?true:false);
		}
		

		// Stores this row's user id on the checkbox, where the listener reads it back instead of
		// capturing position.
		viewHolder.acceptBoxSelect.setTag(list.get(position).getId());
		// A new listener is set on every bind and replaces the one left by the row's previous
		// user.
		viewHolder.acceptBoxSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				String tagUserId=(String) buttonView.getTag();
				// the row shows the acceptance once the server has taken it
				if (isChecked) {
					rejectRoAccept(loginId,tagUserId, isChecked,buttonView);
				}
				// Unchecking fires the listener again with isChecked false, which sends nothing.
				// The box therefore always ends up unchecked, and success shows only through the
				// text and background set in the response.
				buttonView.setChecked(false);
			}
		});
		//专长
		viewHolder.professions.removeAllViews();
		// removeAllViews above matters because a recycled row still holds the previous user's
		// chips. getMyProfessions must not be null. Each chip gets a right margin of
		// profession_internal_padding.
		for (Profession profession : list.get(position).getMyProfessions()) {
			CoolProfession viewItme = new CoolProfession(context, profession.getName(), 0);
		     LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
			            LinearLayout.LayoutParams.WRAP_CONTENT, 
			            LinearLayout.LayoutParams.WRAP_CONTENT);
		     lp.rightMargin = context.getResources().getDimensionPixelSize(R.dimen.profession_internal_padding);
		     viewHolder.professions.addView(viewItme, lp);  
		}

		return view;
	}
	

	/**
	 * 验证同意
	 * @param userId
	 */
	void rejectRoAccept(String userId,String touserId,Boolean isAccept,final CompoundButton buttonView) {
		// A fresh Volley queue is created on every accept.
		RequestQueue mQueue = Volley.newRequestQueue(context);
		// The path is /user/{userId}/{touserId}/{isAccept}; for example, login "a" accepting "b"
		// gives .../user/a/b/true.
		String url="http://www.server.example/userweb/user/"+userId+"/"+touserId+"/"+isAccept;
		
		StringRequest request = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// The styling goes on the button that was tapped, whatever row that view
						// shows by the time the reply arrives.
						buttonView.setBackgroundResource(R.drawable.cool_input_shape);
						buttonView.setTextSize(14);	
						buttonView.setText("已接受");
						buttonView.setPadding(16, 0, 0, 0);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On failure only a toast appears, and the box stays unchecked so the user
						// can tap again.
						Toast.makeText(context, "接受失败,请重试", Toast.LENGTH_SHORT).show();
					}
				});
		mQueue.add(request);
	}
	

	
	/**
	 * getView fills only tvTitle, tvimageview, acceptBoxSelect and professions.
	 */
	final static class ViewHolder {
		TextView tvLetter;
		TextView tvTitle;
		RoundImageView tvimageview;
		TextView tvuserid;
		TextView tvsignature;
		CheckBox acceptBoxSelect;
		LinearLayout  professions;
	}
}
