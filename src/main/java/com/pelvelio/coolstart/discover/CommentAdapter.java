/*
 * Binds a list of Comment objects to rows inflated from the comment layout. Each row shows the
 * author's nickname, round avatar with a VIP badge, formatted time and content. Replies name the
 * target user. Tapping the avatar opens that user's space. Row views are reused through a
 * ViewHolder stored as the view's tag, so findViewById runs only when a row is first inflated.
 */
package com.pelvelio.coolstart.discover;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvelio.coolstart.App;
import com.pelvelio.coolstart.R;
import com.pelvelio.coolstart.common.DateFormatUtil;
import com.pelvelio.coolstart.common.ImagePattern;
import com.pelvelio.coolstart.common.pojo.Comment;
import com.pelvelio.coolstart.compment.RoundImageView;
import com.pelvelio.coolstart.myspace.OtherSpaceActivity;

import java.util.List;

public class CommentAdapter extends BaseAdapter
{

	private App context;
    private List<Comment> comments;
    
    /**
     * The context is cast to App because getView needs its bitmap loader; passing any other
     * Context type throws ClassCastException here.
     */
    public CommentAdapter(List<Comment> comments,Context context){
    	this.comments=comments;
    	this.context=(App)context;
    }
	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Object getItem(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{ 
		// A recycled convertView already carries its ViewHolder in its tag, so only a null
		// convertView inflates and looks up child views.
		ViewHolder holder = null;
		if(convertView==null){
			convertView = LayoutInflater.from(context).inflate(R.layout.cool_discover_comment, parent, false);
			holder = new ViewHolder();  
			holder.content = (TextView)convertView.findViewById(R.id.comment_content);
			holder.nickname = (TextView)convertView.findViewById(R.id.comment_nickname);
			holder.createTime = (TextView)convertView.findViewById(R.id.comment_time);
			holder.icon =(RoundImageView)convertView.findViewById(R.id.comment_icon);
			holder.commentLogo=(ImageView)convertView.findViewById(R.id.comment_logo);
		    convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}

		// Only the first row shows the comment logo; the others use INVISIBLE rather than GONE so
		// every row keeps the same layout space.
		if(position==0){
			holder.commentLogo.setVisibility(View.VISIBLE);
		}else{
			holder.commentLogo.setVisibility(View.INVISIBLE);
		}
		final Comment comment=(Comment)getItem(position);
		holder.nickname.setText(comment.getUser().getNickName());
		//头像
		context.getBitmapUtils().display(holder.icon, "http://www.photoshare.example/facade/"+comment.getUser().getIconUrl(ImagePattern.Icon.M.getValue()));
		// A null VIP flag is treated as not VIP, avoiding an unboxing NullPointerException.
		holder.icon.setVip(comment.getUser().getIsVip()==null?false:comment.getUser().getIsVip());
		//进入他人空间
		holder.icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					Intent intent = new Intent();
					intent.putExtra("userId", comment.getUser().getId());
					intent.setClass(context, OtherSpaceActivity.class);
					// The context is the App instance, not an Activity, so starting an activity
					// from it requires FLAG_ACTIVITY_NEW_TASK.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}catch(Exception e){
					Log.e("DiscoverAdapter", "启动他人空间出错 ", e);
				}
			}
		});
		holder.createTime.setText(DateFormatUtil.dateFormat(comment.getCreatetime()));
		// The reply prefix is used only when a target user exists and has a non-empty id;
		// otherwise the plain content is shown.
		if(null!=comment.getToUser()
				&&null!=comment.getToUser().getId()
				&&!"".equals(comment.getToUser().getId())){
			holder.content.setText("回复"+comment.getToUser().getNickName()+"："+comment.getContent());
		}else{
			holder.content.setText(comment.getContent());
		}
		return convertView;
	} 
	
	
	private class ViewHolder {   
		private RoundImageView icon;
		private TextView content;
		private TextView nickname;
		private TextView createTime;
		private ImageView commentLogo;
		
	}
}
