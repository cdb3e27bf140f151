/*
 * Lists the stored messages of the system sender's SYSTEM conversation. Pulling up loads more,
 * tapping an announcement opens it, and a long press offers deletion. Each load asks RongIM for
 * page * count messages, so pulling up reloads the whole list one page larger instead of
 * appending. getMessageList turns every message into a SystemMessageBean. onCreate, the delete
 * dialog and updateData always reassign historyMessages and systemMessageList together. The inner
 * adapter reads its count from historyMessages and its rows from the list reference it was given.
 */
package com.pelvelio.coolstart;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvelio.coolstart.annotation.ViewById;
import com.pelvelio.coolstart.annotation.ViewUtils;
import com.pelvelio.coolstart.announcement.AnnouncementDetail;
import com.pelvelio.coolstart.common.DateFormatUtil;
import com.pelvelio.coolstart.common.pojo.Announcement;
import com.pelvelio.coolstart.common.pojo.SystemMessageBean;
import com.pelvelio.coolstart.common.pojo.SystemMessageType;
import com.pelvelio.coolstart.compment.CoolDialog;
import com.pelvelio.coolstart.compment.RoundImageView;
import com.pelvelio.coolstart.compment.StatusBar;
import com.pelvelio.coolstart.util.HttpRequestConstant;
import com.pelvelio.coolstart.rongyun.io.rong.util.GsonUtil;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 系统消息Activity
 */
public class SystemMsgActivity extends CoolBaseActivity {

	@ViewById(R.id.system_msg_top)
	private StatusBar statusBar;
	@ViewById(R.id.system_Msg_list)
	private PullToRefreshListView systemMsgList;
	private SystemMsgAdapter adapter;
	private List<SystemMessageBean> systemMessageList = null;
	/**
	 * Message JSON is decoded in two steps: first into a generic map with this type, then the
	 * map's "content" value into a bean with msgtype.
	 */
	private Type type = new TypeToken<Map<String, Object>>() {
	}.getType();
	private Type msgtype = new TypeToken<SystemMessageBean>() {
	}.getType();
	private List<RongIMClient.Message> historyMessages;
	/**
	 * With page starting at 1 and count at 10, the first load asks for 10 messages, the next for
	 * 20, then 30.
	 */
	private int page = 1;
	private int count = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cool_system_msg_activity);
		ViewUtils.inject(this);
		statusBar.setOnBackEvent(new StatusBar.OnBackEventListener() {
			@Override
			public boolean onBack(View v) {
				SystemMsgActivity.this.finish();
				return true;
			}
		});
		// Loads the SYSTEM conversation of the system sender, passing -1 as the starting message
		// id and page * count as the count.
		historyMessages = RongIM
				.getInstance()
				.getRongIMClient()
				.getHistoryMessages(RongIMClient.ConversationType.SYSTEM, HttpRequestConstant.systemMsgSendId, -1,
						(page * count));

		// History is fetched before the adapter is built because the adapter's count reads
		// historyMessages.
		systemMessageList = getMessageList(historyMessages);
		adapter = new SystemMsgAdapter(systemMessageList,
				getApplicationContext());
		systemMsgList.setAdapter(adapter);
		onClickListener();
		onItemLongClickListener();
		setSearchListener();
	}

	@SuppressWarnings("unchecked")
	public List<SystemMessageBean> getMessageList(
			List<RongIMClient.Message> historyMessages) {
		// Produces one bean per message in the same order, so positions in both lists line up.
		List<SystemMessageBean> systemMessageList = new ArrayList<SystemMessageBean>();
		for (int i = 0; i < historyMessages.size(); i++) {
			RongIMClient.MessageContent content = historyMessages.get(i).getContent();
			Map<String, Object> map = (Map<String, Object>) GsonUtil.fromJson(new String(content
					.encode()), type);
			SystemMessageBean msg = new SystemMessageBean(0, 0L, null);
			try {
				// When content is not bean JSON, the placeholder bean keeps its constructor values
				// and takes the raw content text instead.
				msg = (SystemMessageBean) GsonUtil.fromJson(map.get("content").toString(), msgtype);
			} catch (Exception e) {
				e.printStackTrace();
				msg.setMessageContent(map.get("content").toString());
			}
			// The time always comes from the message's sent time, replacing any time decoded from
			// the JSON.
			msg.setTime(historyMessages.get(i).getSentTime());
			systemMessageList.add(msg);
		}
		return systemMessageList;
	}

	public void onClickListener() {
		ListView view = systemMsgList.getRefreshableView();
		view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// List positions run one ahead of data indices here, hence position - 1. A type
				// string SystemMessageType does not name makes valueOf throw. Only announcements
				// react to a tap.
				switch (SystemMessageType.valueOf(systemMessageList.get(
						position - 1).getType())) {
				case ANNOUNCEMENT:
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					Announcement announcement = new Announcement();
					announcement.setId(systemMessageList.get(position - 1)
							.getObjectId());
					bundle.putSerializable("announcement", announcement);
					intent.putExtras(bundle);
					intent.setClass(SystemMsgActivity.this,
							AnnouncementDetail.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					break;
				default:
					break;
				}
			}
		});

	}

	public void onItemLongClickListener() {
		ListView view = systemMsgList.getRefreshableView();
		view.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				deleteDialog(position);
				// Returning true consumes the long press so no item click follows it.
				return true;
			}
		});
	}

	/**
	 * 上拉加载更多
	 */
	private void setSearchListener() {
		// Only a pull-up from the list's end loads more; the pull-down callback is left empty.
		systemMsgList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		systemMsgList
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// The label shows the current date and time, abbreviated, as the last
						// update.
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						updateData();
					}
				});
	}

	static final class ViewHolder {
		public RoundImageView img;
		public TextView msgContent;
		public TextView msgTime;
	}

	public class SystemMsgAdapter extends BaseAdapter {

		private List<SystemMessageBean> systemMessageList = null;
		@SuppressLint("SimpleDateFormat")
		private SimpleDateFormat sdf = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");

		private Context context;
		private Bitmap group_system;

		public SystemMsgAdapter(List<SystemMessageBean> systemMessageList,
				Context context) {
			this.systemMessageList = systemMessageList;
			this.context = context;
			group_system = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.system);
		}

		@Override
		public int getCount() {
			// The count comes from the activity's historyMessages while rows come from this
			// adapter's list. They match because both are rebuilt from the same fetch before
			// update is called.
			return historyMessages.size();
		}

		@Override
		public SystemMessageBean getItem(int i) {
			return systemMessageList.get(i);
		}

		@Override
		public long getItemId(int arg0) {
			// Every row has id 0.
			return 0;
		}

		/**
		 * 当ListView数据发生变化时,调用此方法来更新ListView
		 * 
		 * @param systemMessageList
		 */
		public void update(List<SystemMessageBean> systemMessageList) {
			// Takes the new list reference and redraws; nothing is merged.
			this.systemMessageList = systemMessageList;
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View view, ViewGroup viewGroup) {
			ViewHolder viewHolder;
			if (view == null) {
				viewHolder = new ViewHolder();
				view = LayoutInflater.from(context).inflate(
						R.layout.cool_system_msg_item, null);
				viewHolder.msgContent = (TextView) view
						.findViewById(R.id.msgContent);
				viewHolder.msgTime = (TextView) view.findViewById(R.id.msgTime);
				viewHolder.img = (RoundImageView) view
						.findViewById(R.id.contactimg);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			viewHolder.msgContent.setText(systemMessageList.get(position)
					.getMessageContent());

			// getTime is read as milliseconds, printed as yyyy-MM-dd HH:mm:ss and then reformatted
			// by DateFormatUtil.
			Date date = new Date((systemMessageList.get(position).getTime()));
			viewHolder.msgTime
					.setText(DateFormatUtil.dateFormat(sdf.format(date)));
			// Every row shows the same system icon.
			viewHolder.img.setImageBitmap(group_system);
			return view;
		}

	}

	/**
	 * position is the raw list position from the long press; the data index is position - 1.
	 */
	private void deleteDialog(final int position) {
		coolDialog = CoolDialog.showPrompt(this, true,
				"温馨提示", "确定删除该条信息?", "取消", "确认");
		View view = coolDialog.getPanel();
		view.findViewById(R.id.prompt_cancel).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						coolDialog.dismiss();
					}
				});
		view.findViewById(R.id.prompt_ok).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						RongIMClient.Message message = historyMessages
								.get(position - 1);
						int[] messageId = new int[] { message.getMessageId() };
						// After deleting, the same page * count window is fetched again, so the
						// list shrinks by one or takes in one more stored message.
						RongIM.getInstance().getRongIMClient()
								.deleteMessages(messageId);

						historyMessages = RongIM
								.getInstance()
								.getRongIMClient()
								.getHistoryMessages(RongIMClient.ConversationType.SYSTEM,
										HttpRequestConstant.systemMsgSendId, -1, (page * count));

						systemMessageList = getMessageList(historyMessages);
						adapter.update(systemMessageList);

						// When no system messages are left, the conversation itself is removed.
						if (historyMessages.size() <= 0) {
							RongIM.getInstance().removeConversation(
									SystemMsgActivity.this,
									RongIMClient.ConversationType.SYSTEM, HttpRequestConstant.systemMsgSendId);
						}
						coolDialog.dismiss();
					}
				});
	}

	public void updateData() {
		// Grows the window by one page: page 2 fetches 20 messages, and both lists are rebuilt
		// from that fetch.
		page = page + 1;
		historyMessages = RongIM
				.getInstance()
				.getRongIMClient()
				.getHistoryMessages(RongIMClient.ConversationType.SYSTEM, HttpRequestConstant.systemMsgSendId, -1,
						(page * count));
		systemMessageList = getMessageList(historyMessages);
		adapter.update(systemMessageList);
		// Ends the pull-up indicator once the new data is in.
		systemMsgList.onRefreshComplete();

	}
}
