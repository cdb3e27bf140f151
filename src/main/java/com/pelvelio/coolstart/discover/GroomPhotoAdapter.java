/*
 * Feeds a list of recommended users, with each cell showing the avatar, VIP mark and nickname at a
 * fixed size; tapping the avatar opens that user's OtherSpaceActivity. Cells are recycled through
 * the usual convertView and ViewHolder pattern and rebound on every call.
 */
package com.pelvelio.coolstart.discover;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvelio.coolstart.App;
import com.pelvelio.coolstart.R;
import com.pelvelio.coolstart.common.ImagePattern;
import com.pelvelio.coolstart.common.pojo.User;
import com.pelvelio.coolstart.compment.RoundImageView;
import com.pelvelio.coolstart.myspace.OtherSpaceActivity;

import java.util.List;

/**
 * 推荐用户头像适配器
 * 
 */
public class GroomPhotoAdapter extends BaseAdapter
{
	private App context;
	public List<User> list;
	private int photoWidth;

	/** 构造方法 */
	public GroomPhotoAdapter(Context context, int photoWidth,
			List<User> recommendlList)
	{
		// The context must be the App instance, whose image loader and options draw the avatars.
		this.context = (App) context;
		this.list = recommendlList;
		this.photoWidth = photoWidth;
	}

	@Override
	public int getCount()
	{
		return list.size();
	}

	@Override
	public Object getItem(int position)
	{
		return list.get(position);
	}

	@Override
	public long getItemId(int index)
	{
		return index;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder = null;
		if (convertView == null)
		{
			viewHolder = new ViewHolder();
			// Inflated with the parent but not attached, so the layout params changed below
			// already exist.
			convertView = LayoutInflater.from(context).inflate(R.layout.cool_space_groom_photo,parent, false);
			viewHolder.photoView = (RoundImageView) convertView.findViewById(R.id.photo);
			viewHolder.publishUserNickname = (TextView) convertView.findViewById(R.id.publishUserNickname);
			convertView.setTag(viewHolder);
		} else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		String photoUrl = "http://www.service.example/facade/" + list.get(position).getIconUrl(ImagePattern.Icon.M.getValue()); // 获取用户头像
		context.getImageLoader().displayImage(photoUrl, viewHolder.photoView, context.getImageLoaderOptions());
		viewHolder.photoView.setVip(list.get(position).getIsVip() != null && list.get(position).getIsVip()); //判断明星用户
		ViewGroup.LayoutParams params = convertView.getLayoutParams();
		// Cells are photoWidth wide and 20 px taller: a width of 200 gives a 200 by 220 cell.
		params.width = this.photoWidth;
		params.height = this.photoWidth + 20;
		convertView.setLayoutParams(params);
		viewHolder.publishUserNickname.setText(list.get(position).getNickName());
		// The listener is set on each bind, so it captures the current position rather than the
		// one the recycled view last showed.
		viewHolder.photoView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("userId", list.get(position).getId());
				intent.setClass(context, OtherSpaceActivity.class);
				// Needed because the activity is started from the application context rather than
				// from an activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	static class ViewHolder
	{
		public RoundImageView photoView; 												// 用户头像
		public TextView publishUserNickname; 											// 昵称
	}
}
