/*
 * Adapter that shows one row per user with an avatar and nickname, and tapping the avatar opens
 * that user's space. The context must be the App instance, which supplies the bitmap loader and
 * starts the activity.
 */
package com.pelvelio.coolstart.announcement;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvelio.coolstart.App;
import com.pelvelio.coolstart.R;
import com.pelvelio.coolstart.annotation.ViewById;
import com.pelvelio.coolstart.annotation.ViewUtils;
import com.pelvelio.coolstart.common.ImagePattern;
import com.pelvelio.coolstart.common.pojo.User;
import com.pelvelio.coolstart.compment.RoundImageView;
import com.pelvelio.coolstart.myspace.OtherSpaceActivity;

import java.util.List;

public class PublisherAdepter extends BaseAdapter {

	/**
	 * The constructor casts to App, so passing any other Context throws ClassCastException.
	 */
	private App context;
	private List<User> users;
	@ViewById(R.id.publiUserIcon)
	private RoundImageView publicUserIcon;
	@ViewById(R.id.publishUserNickname)
	private TextView nickname;

	public PublisherAdepter(Context context, List<User> users) {
		this.context = (App) context;
		this.users = users;
	}

	public void update(List<User> users) {
		// Replaces the whole list and redraws the rows.
		this.users = users;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public Object getItem(int postion) {
		return users.get(postion);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.cool_announcment_enroll_icon, parent, false);
		}
		// Binds this adapter's annotated fields to the row being filled, new or recycled.
		ViewUtils.inject(view, this);
		final User user = (User) getItem(position);
		// The avatar URL is the facade base path plus the user's icon path for the Icon.M pattern.
		context.getBitmapUtils().display(publicUserIcon,
				"http://www.app.example/facade/" + user.getIconUrl(ImagePattern.Icon.M.getValue()));
		// A null VIP flag counts as not VIP.
		publicUserIcon.setVip(user.getIsVip() != null && user.getIsVip().booleanValue());
		publicUserIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					Intent intent = new Intent();
					intent.putExtra("userId", user.getId());
					intent.setClass(context, OtherSpaceActivity.class);
					// Needed because the activity is started from the application context rather
					// than from an activity.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				} catch (Exception e) {
					Log.e("DiscoverAdapter", "启动他人空间出错 ", e);
				}
			}
		});
		nickname.setText(user.getNickName());
		return view;
	}

}
