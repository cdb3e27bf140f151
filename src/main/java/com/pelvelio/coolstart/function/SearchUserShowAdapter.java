/*
 * Renders search-result rows with a nickname, an avatar with a VIP mark, profession chips and an
 * add-friend button. Tapping the button shows a progress dialog and sends a friend application for
 * that row's user. On success, the user's id goes into selectListUserId, which getView checks so
 * the button stays "已添加" and disabled after the row is redrawn or recycled. The App context serves
 * inflation, images and resources, and the second context serves the dialog.
 */
package com.pelvelio.coolstart.function;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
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
import com.pelvelio.coolstart.compment.CoolDialog;
import com.pelvelio.coolstart.compment.CoolProfession;
import com.pelvelio.coolstart.compment.RoundImageView;
import com.pelvelio.coolstart.util.ImageDownLoader;

import java.util.ArrayList;
import java.util.List;

public class SearchUserShowAdapter extends BaseAdapter {
	private List<User> list = null;
	/**
	 * Ids of users whose friend application succeeded during this adapter's lifetime; getView uses
	 * it to decide each button's state.
	 */
	public ArrayList<String> selectListUserId = new ArrayList<String>();
	private ImageDownLoader mImageDownLoader;
	private String loginId;
	/**
	 * The progress dialog of the most recent addFriends call; each call overwrites it.
	 */
	private CoolDialog coolDialog;
	private App appcontext;
	private Context context;

	/**
	 * appcontext must be the App instance because it is cast. context is passed to
	 * CoolDialog.show; the search activity supplies itself here.
	 */
	public SearchUserShowAdapter(Context appcontext, Context context,
			List<User> list, String loginId) {
		mImageDownLoader = new ImageDownLoader(appcontext);
		this.appcontext = (App) appcontext;
		this.context = context;
		this.list = list;
		this.loginId = loginId;
	}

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
		return position;
	}

	/**
	 * Returns the App, so rows are inflated from the application context.
	 */
	public Context getContext() {
		return appcontext;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		final ViewHolder viewHolder;
		if (view == null) {
			viewHolder = new ViewHolder();
			// 获取自定义根布局
			view = LayoutInflater.from(getContext()).inflate(
					R.layout.cool_function_search_show_item, null);
			viewHolder.tvTitle = (TextView) view.findViewById(R.id.friendtitle);
			viewHolder.tvimageview = (RoundImageView) view
					.findViewById(R.id.myfriendsimg);

			viewHolder.professions = (LinearLayout) view
					.findViewById(R.id.searchFrinds_professions);
			viewHolder.tvcheckBoxSelect = (CheckBox) view
					.findViewById(R.id.tvcheckBoxSelect);

			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		viewHolder.tvTitle.setText(list.get(position).getNickName());

		String mImageUrl = "http://www.server.example/facade/"
				+ list.get(position).getIconUrl(ImagePattern.Icon.M.getValue());

		viewHolder.tvimageview.setTag(mImageUrl);

		if (mImageUrl != null) {
			// Loads the avatar through the App's image loader using the URL also stored in the
			// tag.
			appcontext.getImageLoader().displayImage(mImageUrl,
					viewHolder.tvimageview);
			// 判断是否为VIP
			viewHolder.tvimageview.setVip(list.get(position).getIsVip() != null
					&& list.get(position).getIsVip() ? true : false);
		}
		// The button's tag carries this row's user id, which the click listener reads back.
		viewHolder.tvcheckBoxSelect.setTag(list.get(position).getId());
		// A recycled row shows its own user's state: "added" only for the users added here.
		boolean added = selectListUserId.contains(list.get(position).getId());
		viewHolder.tvcheckBoxSelect.setBackgroundResource(added ? R.drawable.cool_input_shape : R.drawable.cool_shape);
		viewHolder.tvcheckBoxSelect.setText(added ? "已添加" : "加好友");
		viewHolder.tvcheckBoxSelect.setEnabled(!added);
		// Replaces the previous listener on every bind. findViewById on the clicked view with its
		// own id returns that same checkbox.
		viewHolder.tvcheckBoxSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String tagUserId = (String) view.getTag();
				addFriends(tagUserId,
						(CheckBox) view.findViewById(R.id.tvcheckBoxSelect));
			}
		});

		// 专长
		viewHolder.professions.removeAllViews();
		// removeAllViews above clears chips left by a recycled row's previous user;
		// getMyProfessions must not be null.
		for (Profession profession : list.get(position).getMyProfessions()) {
			CoolProfession viewItme = new CoolProfession(appcontext,
					profession.getName(), 0);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.rightMargin = appcontext.getResources()
					.getDimensionPixelSize(R.dimen.profession_internal_padding);
			viewHolder.professions.addView(viewItme, lp);
		}

		return view;
	}

	/**
	 * 添加好友
	 * 
	 * @param userId
	 */
	void addFriends(final String userId, final CheckBox buttonView) {
		// Shown before the request and hidden in both callbacks.
		coolDialog = CoolDialog.show(context, "请稍候...", false, null);
		RequestQueue mQueue = Volley.newRequestQueue(appcontext);
		// The path is /user/{loginId}/{userId}/applyFriend; for example, "a" applying to "b" gives
		// .../user/a/b/applyFriend.
		String url = "http://www.server.example/userweb/user/" + loginId + "/"
				+ userId + "/applyFriend";

		StringRequest request = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// The id is recorded first so that any later getView for this user binds
						// the row as added.
						selectListUserId.add(userId);
						buttonView
								.setBackgroundResource(R.drawable.cool_input_shape);
						buttonView.setTextSize(14);
						buttonView.setText("已添加");
						buttonView.setPadding(16, 0, 0, 0);
						buttonView.setEnabled(false);
						coolDialog.hide();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On failure the id is not recorded and the button stays enabled for a
						// retry.
						coolDialog.hide();
						Toast.makeText(getContext(), "添加失败,请重试",
								Toast.LENGTH_SHORT).show();
					}
				});
		mQueue.add(request);
	}

	/**
	 * getView fills only tvTitle, tvimageview, tvcheckBoxSelect and professions.
	 */
	final static class ViewHolder {
		TextView tvLetter;
		TextView tvTitle;
		RoundImageView tvimageview;
		TextView tvuserid;
		TextView tvsignature;
		CheckBox tvcheckBoxSelect;
		LinearLayout professions;
	}
}
