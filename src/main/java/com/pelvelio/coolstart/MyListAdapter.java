/*
 * Feeds a list view of chat conversations, one row per ConversationUser. Each row shows an icon, a
 * name, a preview of the latest message, the received time, the target id and an unread badge.
 * getView recycles row views through a ViewHolder kept in the view's tag. It fills the rows with
 * getIconUrl, getName and msgType, which all read the same shared list by position. add swaps the
 * list and redraws; remove edits the list without redrawing.
 */
package com.pelvelio.coolstart;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvelio.coolstart.common.DateFormatUtil;
import com.pelvelio.coolstart.common.ImagePattern;
import com.pelvelio.coolstart.enumtype.MsgType;

import io.rong.imkit.utils.HighLightUtils;
import io.rong.imkit.utils.Util;
import io.rong.imlib.RongIMClient;
import io.rong.message.TextMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyListAdapter extends BaseAdapter{

	/**
	 * Not copied: the constructor and add store the caller's list itself, so changes made on
	 * either side are seen by the other.
	 */
	List<ConversationUser> list = new ArrayList<ConversationUser>();
	private App context;
	
	/**
	 * Both fallback bitmaps are decoded once in the constructor and shared by every row.
	 */
	private Bitmap group_default;
	private Bitmap group_system;
	public MyListAdapter(Context context,List<ConversationUser> list) {
		// The context must be the App instance, or this cast throws; App supplies the bitmap
		// loader used for icons.
		this.context=(App)context;
		this.list=list;
		
		group_default = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_crowd);
		group_system = BitmapFactory.decodeResource(context.getResources(), R.drawable.system);
	}

	public Context getContext() {
		return context;
	}


	public List<ConversationUser> getList() {
		return list;
	}
	/**
	 * 当ListView数据发生变化时,调用此方法来更新ListView
	 * @param item
	 */
	public void add(List<ConversationUser> item){
		// Replaces the backing list rather than appending to it, then redraws every row.
		list=item;
		notifyDataSetChanged();
	}
	
	public void remove(int position){
		// Does not notify the list view; the caller must call notifyDataSetChanged for the removal
		// to be redrawn.
		list.remove(position);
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

	@SuppressLint("SimpleDateFormat")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder ;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        LayoutInflater l = LayoutInflater.from(getContext());
        // A new row is inflated and its child views looked up once; recycled rows get them back
        // from the tag.
        if ( convertView == null ) {
        	viewHolder = new ViewHolder();
        	convertView = l.inflate(R.layout.cool_msg_listview,null);
        	viewHolder.imageview    = (ImageView) convertView.findViewById(R.id.userimg);
        	viewHolder.textname     = (TextView) convertView.findViewById(R.id.name);
        	viewHolder.textmsg      = (TextView) convertView.findViewById(R.id.msg);
        	viewHolder.textTime     = (TextView) convertView.findViewById(R.id.time);
        	viewHolder.textUserid   = (TextView) convertView.findViewById(R.id.userId);
        	viewHolder.textMsgCount = (TextView) convertView.findViewById(R.id.msgCount);        	
        	convertView.setTag(viewHolder);
        } else {
        	viewHolder = (ViewHolder)convertView.getTag(); 
        }
        //加载图像
        String mImageUrl = getIconUrl(list.get(position).getConversation().getConversationType(),position);		
		// A null URL falls back to the default group bitmap. getIconUrl returns null for types
		// other than private and group, and for a missing icon.
		if(mImageUrl!=null){
			context.getBitmapUtils().display(viewHolder.imageview, mImageUrl);
		}else{
			viewHolder.imageview.setImageBitmap(group_default);
		}
		// Both branches set padding and visibility because a recycled row may carry the other
		// type's styling. System rows replace the icon just set, push the name down 10dp and hide
		// the preview.
		if(list.get(position).getConversation().getConversationType()==RongIMClient.ConversationType.SYSTEM){
			viewHolder.imageview.setImageBitmap(group_system);
			viewHolder.textname.setPadding(0,dip2px(context, 10),0, 0);
			viewHolder.textmsg.setVisibility(View.GONE);
		}else{
			viewHolder.textname.setPadding(0,dip2px(context, 0),0, 0);
			viewHolder.textmsg.setVisibility(View.VISIBLE);
		}
		
        viewHolder.textname.setText(getName(list.get(position).getConversation().getConversationType(),position));
        // Clearing first stops the text from the row this view showed before from being appended
        // to.
        viewHolder.textmsg.setText(""); 
        viewHolder.textmsg.append((CharSequence) msgType(position));
        try {
			// Received time in milliseconds is formatted as yyyy-MM-dd HH:mm:ss, then reformatted
			// by DateFormatUtil. Any exception is printed and the time text is left unchanged.
			viewHolder.textTime.setText(DateFormatUtil.dateFormat(sdf.format(new Date(list.get(position).getConversation().getReceivedTime()))));
		} catch (Exception e) {
			e.printStackTrace();
		}
        viewHolder.textUserid.setText(list.get(position).getConversation().getTargetId());
        viewHolder.textMsgCount.setText(String.valueOf(list.get(position).getConversation().getUnreadMessageCount()));
        // INVISIBLE rather than GONE keeps the badge's space in the layout when the count is zero.
        if(list.get(position).getConversation().getUnreadMessageCount()>0){
        	viewHolder.textMsgCount.setVisibility(View.VISIBLE);
        }else{
        	viewHolder.textMsgCount.setVisibility(View.INVISIBLE);
        }
		return convertView;
	}
	
	 static final class ViewHolder {
	      public ImageView  imageview;
	      public TextView   textname;
	      public TextView   textmsg;
	      public TextView   textTime;
	      public TextView   textUserid;	      
	      public TextView   textMsgCount;
   }

	/**
	 * 返回消息类型
	 * @param position
	 * @return
	 */
	public Object msgType (int position){
		// The part of the object name after its colon, upper-cased, names a MsgType constant;
		// "X:TxtMsg" becomes TXTMSG. A name without a colon, or of a type MsgType does not list,
		// shows no preview.
		String msgtypeStr = list.get(position).getConversation().getObjectName();
    	MsgType msgType;
    	try {
    		msgType = MsgType.valueOf(msgtypeStr.split(":")[1].toUpperCase());
    	} catch (IllegalArgumentException | ArrayIndexOutOfBoundsException e) {
    		return "";
    	}
    	
    	// 根据消息类型展示消息
    	switch(msgType){
    	// Shows the latest message content with emoji replaced and highlighting and links applied.
    	// With no latest message, the sender's user name is shown the same way. The cast assumes a
    	// TextMessage.
    	case TXTMSG:
    		return list.get(position).getConversation().getLatestMessage() == null?
    				Util.highLightLink(HighLightUtils.loadHighLight(
    						HighLightUtils.replaceEmoji(list.get(position).getConversation().getSenderUserName()))):
    				Util.highLightLink(HighLightUtils.loadHighLight(
    						HighLightUtils.replaceEmoji(((TextMessage)list.get(position).getConversation()
    								.getLatestMessage()).getContent())));
    	// The remaining known types show a fixed label instead of content.
    	case IMGTEXTMSG:
    		return "[图文]";
    	case IMGMSG:
    		return "[图片]";
    	case VCMSG:
    		return "[语音]";
    	case LBSMSG:
    		return "[位置]";
    	case INFONTF:
    		return "同意添加你为好友,你可以发起聊天";
    	case CONTACTNTF:
    		return "请求添加你为好友";
    	default:
    		break;
    	}
		// A MsgType constant with no case above gives null.
		return null;
	}
	

	
	/**
	 * 私聊返回空串，否则返回发送者名称加冒号
	 * @param conversationType 私聊还是群聊
	 * @param position
	 * @return
	 */
	private String conversationType(String conversationType,int position) {
		// For "private" the prefix is empty. Any other value gives the sender name plus a colon,
		// so a sender abc becomes "abc:". A null type throws here.
		String name = null;
		if (conversationType.equals("private")) {
			name = "";
		}else {
			name = list.get(position).getConversation().getSenderUserName()+":";
		}
		return name;
	}
	/**
	 * 获取ConversationType  是个人还是群组，如果是组就返回组头像
	 * @param type
	 * @param position
	 * @return
	 */
	private String getIconUrl(RongIMClient.ConversationType type,int position){
		// Private chats use the user's medium icon and groups the group's large icon, each after a
		// fixed host prefix. Other types, or a missing user, group or icon, give null.
		String ul = null;
		switch (type) {
		case PRIVATE:
			if(list.get(position).getUser()!=null){
				if(list.get(position).getUser().getIcon()!=null){
					ul ="http://www.imagehost.example/facade/"+list.get(position).getUser().getIconUrl(ImagePattern.Icon.M.getValue());
				}
			}
			break;
		case GROUP:
			if(list.get(position).getGroup()!=null){
				if(list.get(position).getGroup().getIcon()!=null){
					ul = "http://www.imagehost.example/facade/"+list.get(position).getGroup().getIconUrl(ImagePattern.Icon.L.getValue());
				}
			}
			break;
		default: 
			break;
	    }
		return ul;
	}
	/**
	 * 获取ConversationType  是个人还是群组，如果是组就返回组名称
	 * @param type
	 * @param position
	 * @return
	 */
	private String getName(RongIMClient.ConversationType type,int position){
		// Discussions take the group branch and name; system conversations get a fixed label;
		// other types, or a missing user or group, give null.
		String nm = null ;
		switch (type) {
			case PRIVATE:
				if (list.get(position).getUser()!=null) {
					nm = list.get(position).getUser().getNickName();
				}
				break;
			case GROUP:
			case DISCUSSION:
				if(list.get(position).getGroup()!=null){
					nm = list.get(position).getGroup().getName();
				}
				break;
			case SYSTEM:
				nm = "系统消息";
				break;
			default:
				break;
		}   
		return nm;
	}
    public static int dip2px(Context context, float dpValue) {    
        // Adds 0.5 before truncating to round. For example, 10dp at density 2.75 is 27.5 + 0.5 =
        // 28.
        final float scale = context.getResources().getDisplayMetrics().density;    
        return (int)(dpValue * scale + 0.5f);    
    }

}
