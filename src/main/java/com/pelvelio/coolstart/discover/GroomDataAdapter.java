/*
 * Binds ranked users to rows that show a rank number, avatar, VIP mark, nickname, city, profession
 * tags and an add-friend checkbox. Each row is inflated and filled only once per position and then
 * kept in mapView, so later calls return the stored view unchanged. Checking the box sends a
 * friend request through addFriends when a login id exists; otherwise it asks the app to log in.
 */
package com.pelvelio.coolstart.discover;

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
import com.pelvelio.coolstart.compment.CoolDialog;
import com.pelvelio.coolstart.compment.CoolProfession;
import com.pelvelio.coolstart.compment.RoundImageView;
import com.pelvelio.coolstart.compment.city.BaseCityDate;
import com.pelvelio.coolstart.enumtype.ModularType;

import java.util.HashMap;
import java.util.List;

public class GroomDataAdapter extends BaseAdapter {
	/**
	 * The application context passed in, cast to App; used for inflating rows, loading images,
	 * looking up city names and creating the request queue.
	 */
	public App appcontext;
	/**
	 * Activity context, used to show the wait dialog.
	 */
	public Context context;
	/**
	 * Holder of the row built most recently; shared across getView calls.
	 */
	private ViewHolder viewHolder = null;
	@SuppressLint("UseSparseArrays")
	public HashMap<Integer, View> mapView = new HashMap<Integer, View>();
	public List<User> list;
	/**
	 * Null means no logged-in user; then checking a box calls checkLogin instead of sending a
	 * request.
	 */
	public String loginId;
	private App app;
	private CoolDialog coolDialog;

	public GroomDataAdapter(List<User> list, Context appcontext, Context context, String loginId) {
		this.list = list;
		this.appcontext = ((App) appcontext);
		this.context = context;
		this.loginId = loginId;
		this.app = (App) context.getApplicationContext();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	public Context getContext() {
		return appcontext;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Swaps in the list and redraws; rows already in mapView keep the content they were built
	 * with.
	 */
	public void update(List<User> searchUserData) {
		list = searchUserData;
		this.notifyDataSetChanged();
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// convertView is not reused; a row is built only the first time its position is requested.
		if (mapView.get(position) == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(appcontext).inflate(R.layout.cool_groom_data_item, null);
			viewHolder.groomUserImg = (RoundImageView) view.findViewById(R.id.groom_user_img);
			viewHolder.index = (TextView) view.findViewById(R.id.index);
			viewHolder.friendtitle = (TextView) view.findViewById(R.id.friendtitle);
			viewHolder.cityName = (TextView) view.findViewById(R.id.cityName);
			viewHolder.professions = (LinearLayout) view.findViewById(R.id.searchFrinds_professions);
			viewHolder.tvcheckBoxSelect = (CheckBox) view.findViewById(R.id.tvcheckBoxSelect);
			mapView.put(position, view);
			view.setTag(viewHolder);
			// Rank is shown 1-based: position 0 displays 1.
			viewHolder.index.setText(String.valueOf(position + 1));
			String userPicUrl = "http://www.service.example/facade/"
					+ list.get(position).getIconUrl(ImagePattern.Icon.M.getValue());
			appcontext.getBitmapUtils().display(viewHolder.groomUserImg, userPicUrl);
			// A null VIP flag counts as not VIP.
			viewHolder.groomUserImg.setVip(list.get(position).getIsVip() != null
					&& list.get(position).getIsVip());
			viewHolder.friendtitle.setText(list.get(position).getNickName());
			viewHolder.cityName.setText((BaseCityDate.getCityById(
					String.valueOf(list.get(position).getCityId()), appcontext)));
			// The user id travels on the checkbox tag and is read back in the listener.
			viewHolder.tvcheckBoxSelect.setTag(list.get(position).getId());
			viewHolder.tvcheckBoxSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Only checking the box acts; unchecking does nothing.
					if (isChecked) {
						if(loginId == null){
							app.checkLogin(ModularType.DISCOVER);						
						}else{
							String userId = (String) buttonView.getTag();
							// A view's findViewById matches its own id, so this yields the same
							// checkbox.
							CheckBox tvcheckBoxSelect = (CheckBox) buttonView
									.findViewById(R.id.tvcheckBoxSelect);
							addFriends(userId, tvcheckBoxSelect);
							buttonView.setBackgroundResource(R.drawable.cool_input_shape);
							buttonView.setTextSize(14);
							buttonView.setText("已添加");
							buttonView.setPadding(18, 0, 0, 0);
							// The checkbox stays checked and disabled, and because the row is
							// cached this state holds while the adapter lives.
							buttonView.setEnabled(false); // 设置不可选
						}
					}
				}
			});
			// Clears old tags, then adds one CoolProfession view per profession, each with the
			// same right margin.
			viewHolder.professions.removeAllViews();
			for (Profession profession : list.get(position).getMyProfessions()) {
				final CoolProfession viewItme = new CoolProfession(appcontext,
						profession.getName(), 0);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.rightMargin = appcontext.getResources().getDimensionPixelSize(
						R.dimen.profession_internal_padding);
				viewHolder.professions.addView(viewItme, lp);
			}
		} else {
			view = mapView.get(position);
			viewHolder = (ViewHolder) view.getTag();
		}
		return view;
	}

	void addFriends(String userId, CheckBox buttonView) {
		// The dialog is stored in a field and closed by either callback below.
		coolDialog = CoolDialog.show(context, "请稍候...", false, null);
		// A new Volley queue is made for each request.
		RequestQueue mQueue = Volley.newRequestQueue(appcontext);
		// The request path holds the logged-in id followed by the target user's id.
		String url = "http://www.service.example/userweb/user/" + loginId + "/" + userId
				+ "/applyFriend";
		StringRequest request = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						coolDialog.hide();
						coolDialog.dismiss();
					}
				}, new Response.ErrorListener() {
					// On failure only a toast is shown; the checkbox keeps its added state.
					@Override
					public void onErrorResponse(VolleyError error) {
						coolDialog.hide();
						coolDialog.dismiss();
						Toast.makeText(appcontext, "添加失败,请重试", Toast.LENGTH_SHORT).show();
					}
				});
		mQueue.add(request);
	}

	static class ViewHolder {
		RoundImageView groomUserImg; 							// 用户头像
		TextView index; 										// 索引号
		TextView friendtitle; 									// 用户昵称
		CheckBox tvcheckBoxSelect; 								// 是否添加
		TextView cityName; 										// 用户城市
		LinearLayout professions; 								// 用户标签
	}
}
