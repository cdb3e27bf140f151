/*
 * Feeds a contacts ListView grouped by the first character of each user's abbreviation. getView
 * shows a letter header on the first row of each group, then the nickname, id, portrait with VIP
 * mark and a row of profession tags. Portraits load through the application's bitmap utility, and
 * showImage reloads the visible rows, finding each ImageView through the URL tag that getView set
 * on it. The context passed in must be the App instance.
 */
package com.pelvelio.coolstart;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.pelvelio.coolstart.common.ImagePattern;
import com.pelvelio.coolstart.common.pojo.Profession;
import com.pelvelio.coolstart.common.pojo.User;
import com.pelvelio.coolstart.compment.CoolProfession;
import com.pelvelio.coolstart.compment.RoundImageView;
import com.pelvelio.coolstart.util.ImageDownLoader;

import java.util.List;

public class MyContactAdapter extends BaseAdapter implements SectionIndexer {
	private List<User> list = null;
	private App mContext;
	private ImageDownLoader mImageDownLoader;
	private ListView listView;

	public MyContactAdapter(Context mContext,ListView view, List<User> list) {
		mImageDownLoader = new ImageDownLoader(mContext);
		// A context that is not App fails here with a ClassCastException.
		this.mContext = (App) mContext;
		this.list = list;
		this.listView = view;
	}
	
	public List<User> getList() {
		return list;
	}

	public void setList(List<User> list) {
		this.list = list;
	}

	/**
	 * 当ListView数据发生变化时,调用此方法来更新ListView
	 * 
	 * @param list
	 */
	public void updateListView(List<User> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewHolder;
		User mContent = list.get(position);
		// Recycled rows keep their ViewHolder in the view's tag; only new rows are inflated and
		// looked up.
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.cool_contact_listview, null);
			viewHolder.tvTitle = (TextView) view.findViewById(R.id.title);
			viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);
			viewHolder.professions = (LinearLayout)view.findViewById(R.id.discover_professions);
			viewHolder.tvuserid = (TextView) view.findViewById(R.id.contactuserId);
			viewHolder.tvimageview = (RoundImageView) view.findViewById(R.id.contactimg);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		//根据position获取分类的首字母的Char ascii值
		int section = getSectionForPosition(position);

		//如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
		if(position == getPositionForSection(section)){
			viewHolder.tvLetter.setVisibility(View.VISIBLE);
			viewHolder.tvLetter.setText(mContent.getAbbreviated());
		}else{
			viewHolder.tvLetter.setVisibility(View.GONE);
		}

		viewHolder.tvTitle.setText(this.list.get(position).getNickName());
		viewHolder.tvuserid.setText(this.list.get(position).getId());
		String mImageUrl = "http://www.appserver.example/facade/" + this.list.get(position).getIconUrl(ImagePattern.Icon.M.getValue());
		if(mImageUrl != null){
			mContext.getBitmapUtils().display(viewHolder.tvimageview, mImageUrl);
			viewHolder.tvimageview.setTag(mImageUrl);
			// A null VIP flag is treated as not VIP.
			viewHolder.tvimageview.setVip(list.get(position).getIsVip()==null?false:list.get(position).getIsVip());
		}

		// Recycled rows still hold the previous user's tags, so they are cleared before new ones
		// are added.
		viewHolder.professions.removeAllViews();
		for(Profession profession:list.get(position).getMyProfessions()){
			CoolProfession viewItme = new CoolProfession(mContext, profession.getName(),0);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
	    				LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
	    		lp.rightMargin = mContext.getResources().getDimensionPixelSize(R.dimen.profession_internal_padding);
	    		viewHolder.professions.addView(viewItme, lp);
		}
		return view;

	}

	final static class ViewHolder {
		TextView tvLetter;
		TextView tvTitle;
		TextView tvuserid;
		RoundImageView tvimageview;
		LinearLayout professions;
	}

	/**
	 * 根据ListView的当前位置获取分类的首字母的Char ascii值
	 */
	@Override
	public int getSectionForPosition(int position) {
		// The section is the char code of the first character, so 'A' gives 65; an empty
		// abbreviation throws.
		return list.get(position).getAbbreviated().charAt(0);
	}

	/**
	 * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
	 */
	@Override
	public int getPositionForSection(int section) {
		// A linear scan that returns the first row whose upper-cased first character equals the
		// section, or -1 when there is none.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).getAbbreviated();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * 提取英文的首字母，非英文字母用#代替。
	 * 
	 * @param str
	 * @return
	 */
	private String getAlpha(String str) {
		String sortStr = str.trim().substring(0, 1).toUpperCase();
		// 正则表达式，判断首字母是否是英文字母
		if (sortStr.matches("[A-Z]")) {
			return sortStr;
		} else {
			return "#";
		}
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	//为可见项显示头像
	void showImage(int firstVisibleItem, int visibleItemCount) {
		// The range must lie inside the list. Each ImageView is found by its tag being equal to
		// the URL, which getView sets.
		for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
			// 设置图片
			String mImageUrl = "http://www.appserver.example/facade/" + list.get(i).getIconUrl(ImagePattern.Icon.M.getValue());
			// Finds the ImageView by comparing tags, so this works only for rows whose getView has
			// already set this same URL as the tag.
			ImageView mImageView = (ImageView) listView.findViewWithTag(mImageUrl);
			mContext.getBitmapUtils().display(mImageView, mImageUrl);
		}
	}
	public void cancelTask() {
		// Passes the cancel on to the image downloader that the constructor created.
		mImageDownLoader.cancelTask();
	}
}
