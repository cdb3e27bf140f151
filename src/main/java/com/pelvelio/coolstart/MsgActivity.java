/*
 * Shows the signed-in user's conversation list. Saved rows are loaded from the local message
 * database first; when the network is up, a background thread fetches the conversation list from
 * RongIM, looks up each target's user or group over HTTP, rewrites the local rows and posts to
 * mHandler, which hands the new list to the adapter on the main thread. A search box filters the
 * list by display name or pinyin, a long press deletes a conversation after a confirm dialog, and
 * a tap opens the chat. The activity also registers as RongIM's conversation behavior listener, so
 * image and portrait taps inside chat screens come back here. msgDB and app are static so that the
 * static findConversationUser can use them; it needs onCreate to have set them first.
 */
package com.pelvelio.coolstart;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvelio.coolstart.annotation.AfterCreate;
import com.pelvelio.coolstart.annotation.ViewById;
import com.pelvelio.coolstart.annotation.ViewUtils;
import com.pelvelio.coolstart.chatdetails.IndividualDetActivity;
import com.pelvelio.coolstart.compment.ClearEditText;
import com.pelvelio.coolstart.compment.CoolDialog;
import com.pelvelio.coolstart.compment.DiscoverHead;
import com.pelvelio.coolstart.enumtype.MsgType;
import com.pelvelio.coolstart.rongyun.io.rong.util.GsonUtil;
import com.pelvelio.coolstart.sqlite.MsgDB;
import com.pelvelio.coolstart.util.HttpDataRequests;
import com.pelvelio.coolstart.util.HttpRequestConstant;
import com.pelvelio.coolstart.util.NetUtil;
import com.google.gson.reflect.TypeToken;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class MsgActivity extends CoolBaseActivity implements 
		RongIM.ConversationBehaviorListener {

	//声明私有成员变量
	private ListView mListView;

	private CharacterParser characterParser;

	/**
	 * Set on each list tap and read later by the runnable that the tap posts to mHandler.
	 */
	ConversationUser selectItem = null;
	
	private Bundle bundle;
	
	public static Boolean msgStart = true;

	//消息内容JSON解析类型
	private static Type type = new TypeToken<Map<String, Object>>() {}.getType();

	//声明ClearEditText
	private ClearEditText mClearEditText;

	//声明数据库和空间对象
	private static MsgDB msgDB;
	/**
	 * Static so findConversationUser, which is static, can read the signed-in user id and store
	 * counts on it.
	 */
	private static App app;

	//初始化当前视图
	@ViewById(R.id.cool_msg_Title)
	private DiscoverHead cool_msg_Title;

	private LinearLayout notMsg;
	private TextView notMsgText;
	private TextView tvNogroup;

	//初始化对象
	MyListAdapter myAdapter;
	List<RongIMClient.Conversation> conversationList = null;
	/**
	 * Replaced wholesale by the update thread and read on the main thread by mHandler, filterData
	 * and the offline path; a filter always runs over the latest list assigned here.
	 */
	List<ConversationUser> conversationUserList = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//绑定布局文件
		setContentView(R.layout.cool_msg_activity);
		//工具类注入
		ViewUtils.inject(this);
		
		//1、打开数据库
		msgDB = new MsgDB(this);
		try {
			// If opening fails, the exception is only printed and findAllMsg below still runs
			// against this database object.
			msgDB.open();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		//2、进行属性初始化并声明监听事件
		app = (App) getApplication();
		
		mListView = (ListView) findViewById(R.id.datalist);
		notMsg = (LinearLayout)findViewById(R.id.notMsg);
		notMsgText = (TextView)findViewById(R.id.notMsgText);
		//3、从数据库中加载列表数据
		conversationUserList = msgDB.findAllMsg(app.getValidateUserId());
		// The adapter starts with the locally saved rows, so the list shows something before any
		// network result arrives.
		myAdapter = new MyListAdapter(getApplicationContext(),conversationUserList);
		
		mListView.setAdapter(myAdapter);
		//长按listItem删除会话
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				deleteDialog(position);
				return true;
			}
		});

		// Online, update() is called from a new thread and starts one more thread itself; its
		// result reaches the views only through mHandler. Offline, the saved rows are read again
		// and handed to the adapter.
		if(NetUtil.isConnnected(this)){
			new Thread(){ public void run() { update(); }         }.start();
		}else{
			//本地SQLite
			conversationUserList = msgDB.findAllMsg(app.getValidateUserId());
			myAdapter.add(conversationUserList);
		}
		//点击listItem事件
		mListView.setOnItemClickListener(new OnItemClickListenerImp());

		//4、为推送消息监听事件
		RongIM.getInstance();
		// The registration is static; onClickMessage and onClickUserPortrait below then receive
		// taps made inside RongIM chat screens.
		RongIM.setConversationBehaviorListener(MsgActivity.this);

		//实例化汉字转拼音类
		characterParser = CharacterParser.getInstance();

		//5、为查询搜索框添加事件
		mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
		tvNogroup = (TextView) findViewById(R.id.title_layout_no_msg);

		//根据输入框输入值的改变来过滤搜索
		mClearEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Every change of the text refilters the whole of conversationUserList.
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}
	//监听头部事件
	@AfterCreate
	private void setHeadListener(){
		// Only openRecommend acts, switching the main pager to its contactActivity page; leftClick
		// returns true and the other two do nothing.
		cool_msg_Title.setNavigationListener(new DiscoverHead.DiscoverHeadListener() {
			@Override
			public void rightClick() {
			}
			@Override
			public void openRecommend() {
				MainViewPageActivity.updateViewPager("contactActivity");
			}
			@Override
			public boolean leftClick() {
				return true;
			}
			@Override
			public void openDiscover() {
			}
		});
	}
	/**
	 * 根据输入内容过滤会话列表
	 * 
	 * @param filterStr
	 */
	private void filterData(String filterStr){
		List<ConversationUser> filterDateList = new ArrayList<ConversationUser>();

		if(TextUtils.isEmpty(filterStr)){
			// An empty filter gives the adapter the full list itself rather than a copy.
			filterDateList = conversationUserList;
			notMsg.setVisibility(View.GONE);
			notMsgText.setText("暂时没收到消息");
		}else{
			filterDateList.clear();
			for(ConversationUser sortModel : conversationUserList){
				String name = getName(sortModel.getConversation().getConversationType(), sortModel);
				// Matches when the text occurs anywhere in the displayed name, or when the name's
				// pinyin starts with it. Both checks are case-sensitive. A conversation whose user or
				// group is not loaded has no name and never matches.
				if(name != null && (name.indexOf(filterStr) != -1 || characterParser.getSelling(name).startsWith(filterStr))){
					filterDateList.add(sortModel);
				}
			}
		}

		// For example, the filter "ab" keeps a conversation named "Gabby" through the indexOf
		// test; when nothing matches, the empty view is shown with the no-match text instead of
		// the default one.
		myAdapter.add(filterDateList);
		if(filterDateList.size()==0){
			notMsg.setVisibility(View.VISIBLE);
			notMsgText.setText("没有匹配的消息");
		}else{
			notMsg.setVisibility(View.GONE);
			notMsgText.setText("暂时没收到消息");
		}
	}

	/**
	 * 根据会话类型获取会话名称
	 * @param conversationType
	 * @param conversationUser
	 * @return 会话名称
	 */
	private String getName(RongIMClient.ConversationType conversationType, ConversationUser conversationUser){
		// PRIVATE, GROUP and DISCUSSION return null while the user or group is not loaded.
		// Unlisted types return the literal text "null".
		String str = null;
		switch(conversationType){
		case PRIVATE:
			if(conversationUser.getUser()!=null){
				str = conversationUser.getUser().getNickName();
			}
			break;
		case GROUP:
		case DISCUSSION:
			if(conversationUser.getGroup()!=null){
				str = conversationUser.getGroup().getName();
			}
			break;
		case SYSTEM:
			str = "系统消息";
			break;
		default:
			str = "null";
			break;
		}
		return str;
	}

	@Override
	protected void onResume() {
		// Reset to true on every resume, before the base class runs.
		msgStart = true;
		super.onResume();
	}

	/**
	 * 删除会话Dialog
	 * @param position
	 */
	private void deleteDialog(final int position){
		// Both buttons hide and then dismiss this dialog; onDestroy dismisses it again inside a
		// try.
		coolDialog  = CoolDialog.showPrompt(MsgActivity.this, true, "温馨提示", "删除该聊天?", "取消", "确定");

		View view = coolDialog.getPanel();
		View prompt_cancel = view.findViewById(R.id.prompt_cancel);
		prompt_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				coolDialog.hide();
				coolDialog.dismiss();
			}
		});
		View prompt_ok = view.findViewById(R.id.prompt_ok);
		prompt_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The position is the one captured when the dialog opened; the item is read from
				// the adapter only when OK is pressed. The conversation is removed in RongIM by
				// its type, rebuilt from its int value, and its target id.
				ConversationUser listItem =  (ConversationUser) myAdapter.getItem(position);
				//删除会话
				RongIM.getInstance().removeConversation(MsgActivity.this,RongIMClient.ConversationType.setValue(listItem.getConversation().getConversationType().getValue()), listItem.getConversation().getTargetId());
				//删除ListView中的数据
				myAdapter.remove(position);
				myAdapter.notifyDataSetChanged();

				//刷新列表显示
				mHandler.sendMessage(mHandler.obtainMessage());

				coolDialog.hide();
				coolDialog.dismiss();
			}
		});
	}

	/**
	 * 将融云会话列表转换为会话用户数据，并保存到本地数据库
	 * @param list 融云会话列表
	 * 
	 * @return 会话用户列表
	 */
	@SuppressLint("DefaultLocale") 
	private static List<ConversationUser> findConversationUser(List<RongIMClient.Conversation> list){
		// Counts conversations whose object-name type is CONTACTNTF; the total is stored on app as
		// the friend-request count.
		int conut = 0;
		List<ConversationUser> conversationList = new ArrayList<ConversationUser>();
		RongIMClient.Conversation item = null;
		//清空本地会话数据
		msgDB.deletedAllMsg(app.getValidateUserId());
		for (int i=0; i<list.size(); i++) {
			ConversationUser conversationUser = new ConversationUser();
			//获取融云会话列表数据
			item = list.get(i);
			conversationUser.setConversation(item);
			// One HTTP lookup is made for each private, group or discussion conversation; other
			// types get neither a user nor a group, so getName falls back for them.
			switch (item.getConversationType()) {
			case PRIVATE:
				//获取平台会话用户数据
				conversationUser.setUser(HttpDataRequests.getUserById(item.getTargetId(),app));
				break;
			case GROUP:
			case DISCUSSION:
				//获取平台群组用户数据
				conversationUser.setGroup(HttpDataRequests.getGroupById(item.getTargetId(),app));
				break;
			default:
				break;
			}
			// The type is the part of the object name after its colon, upper-cased. For example,
			// "RC:ContactNtf" gives "CONTACTNTF"; a name without a colon is taken whole.
			String msgTypeStr = list.get(i).getObjectName();
			msgTypeStr = msgTypeStr.substring(msgTypeStr.indexOf(':') + 1).toUpperCase();
			if(msgTypeStr.equals("CONTACTNTF")){
				conut++;
			}
			//不显示动态消息[系统消息]
			if(list.get(i).getSenderUserId().equals(HttpRequestConstant.systemNoticeMsg)){
				RongIMClient.MessageContent myMessagesContent = item.getLatestMessage();
				Map<String, Object> map = (Map<String, Object>) GsonUtil.fromJson(new String(myMessagesContent.encode()),type);
				try{
					if(map.get("message")!=null)
						app.setDynamicNoticeCount(Integer.valueOf(map.get("message").toString()));
				}catch(NumberFormatException e){
					app.setDynamicNoticeCount(0);
					e.printStackTrace();
				}
			}else{
				conversationList.add(conversationUser);
			}
			//保存到本地数据库
			msgDB.insertContact(conversationUser,app.getValidateUserId());
		}
		app.setApplyFriendsConut(conut);

		//返回会话用户列表数据
		return conversationList;

	}
	@Override
	protected void onDestroy() {
		// msgDB is static, so this closes the database object that findConversationUser uses as
		// well.
		if (msgDB != null) {
			msgDB.close();
		}
		try{
			coolDialog.dismiss();
		}catch(Exception e){
			e.printStackTrace();
		}
		super.onDestroy();
	}
	
	/**
	 * 解决点击EditText之外的地方，隐藏软键盘
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On a press, the keyboard is hidden when the focused view is an EditText and the touch
		// lands outside it; the press is then dispatched as usual.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(ev);
		}
		// 必不可少，否则所有的组件都不会有TouchEvent了
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}

	@Override
	public boolean isShouldHideInput(View v, MotionEvent event) {
		// The EditText's bounds come from its position in the window; the tests are strict, so
		// with left 10 and width 100 a touch at x 10 or x 110 counts as outside. The search box's
		// cursor is made visible on every branch.
		if (v != null && (v instanceof EditText)) {
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);
			int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
				// 点击EditText的事件，忽略它。
				mClearEditText.setCursorVisible(true);
				return false;
			} else {
				mClearEditText.setCursorVisible(true);
				return true;
			}
		}else{
			mClearEditText.setCursorVisible(true);
		}
		// 如果焦点不是EditText则忽略，这个发生在视图刚绘制完，第一个焦点不在EditText上，和用户用轨迹球选择其他的焦点
		return false;
	}

	/**
	 * 点击会话界面中的消息（图片）处理方法
	 */
	@Override
	public boolean onClickMessage(Context context, final RongIMClient.Message myMessages) {
		// Returns true, marking the tap as handled, only for IMGMSG; an object name such as
		// "RC:ImgMsg" gives "IMGMSG".
		boolean flag = false;
		// A message whose type MsgType does not list (or whose object name has no colon) is not
		// handled here.
		MsgType msgType;
		try {
			msgType = MsgType.valueOf(myMessages.getObjectName().split(":")[1].toUpperCase());
		} catch (IllegalArgumentException | ArrayIndexOutOfBoundsException e) {
			return flag;
		}
		switch(msgType){
		case IMGMSG:
			flag = true;
			final Type type = new TypeToken<Map<String, Object>>() {}.getType();
			new Thread(){  
				public void run() { 
					// Fetches up to 100 messages with the same object name in this conversation,
					// starting from -1, and reverses their order. count becomes the tapped
					// message's index in the reversed list, or 0 if it is not among them. Each
					// message's content must carry an "imageUri" value.
					List<RongIMClient.Message> messageList = RongIM.getInstance().getRongIMClient().getHistoryMessages(myMessages.getConversationType(), myMessages.getTargetId(), 
							myMessages.getObjectName(), -1, 100);
					Collections.reverse(messageList);
					List<String> uriList = new ArrayList<String>();
					RongIMClient.MessageContent myMessageContent;
					int count = 0;
					for(int i=0;i<messageList.size();i++){
						myMessageContent = messageList.get(i).getContent();
						Map<String, Object> map = (Map<String, Object>) GsonUtil.fromJson(new String(myMessageContent.encode()),type);
						uriList.add(map.get("imageUri").toString());
						if(myMessages.getMessageId() == messageList.get(i).getMessageId()){
							count = i;
						}
					}
					Bundle bundle = new Bundle();
					bundle.putStringArrayList("photoList", (ArrayList<String>) uriList);
					bundle.putInt("count", count);
					Intent intent = new Intent(MsgActivity.this,PhotoShowActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
				} 
			}.start();
			
			break;
		default:
				break;
		}
		return flag;
	}

	/**
	 * 点击用户头像，打开个人详细
	 * @param context
	 * @param conversationType
	 * @param userInfo
	 */
	@Override
	public boolean onClickUserPortrait(Context context, RongIMClient.ConversationType conversationType,
			RongIMClient.UserInfo userInfo) {
		// A tap on the user's own portrait opens nothing, but it is still reported as handled.
		if(!userInfo.getUserId().equals(app.getValidateUserId())){
			bundle = new Bundle();
			//个人详细
			Intent privateInt = new Intent(this, IndividualDetActivity.class);
			bundle.putString("userId", userInfo.getUserId());
			privateInt.putExtras(bundle);
			startActivity(privateInt);
		}
		return true;
	}

	/**
	 * 在后台线程中刷新会话列表
	 */
	public void update(){
		// Any exception, from the fetch or from the HTTP lookups, is printed and no message is
		// posted, so the list keeps its current rows.
		new Thread(){  
			public void run() { 
				try {
					conversationList = RongIM.getInstance().getConversationList();
					conversationUserList = findConversationUser(conversationList);
					mHandler.sendMessage(mHandler.obtainMessage()); 
				} catch (Exception e) {
					e.printStackTrace();
				}
			} 
		}.start();
	}

	//线程操作
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Runs on the thread that created the Handler when the activity was built, so the
			// views can be touched here.
			if(conversationUserList.size()>0){
				notMsg.setVisibility(View.GONE);
			}else{
				notMsg.setVisibility(View.VISIBLE);
			}
			myAdapter.add(conversationUserList);
			super.handleMessage(msg);
		}
	};

	/**
	 * 点击会话列表 进去 聊天UI的方法
	 *
	 */
	public class OnItemClickListenerImp implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, final View view, int position,
				long id) {
			//获取所选项
			selectItem =  (ConversationUser) myAdapter.getItem(position);
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// Refreshes the current user's info first, then hides the tapped row's unread
					// badge before opening the chat.
					HttpDataRequests.refreshUserInfo(app.getCurrentUser());
					TextView msgCount = (TextView) view.findViewById(R.id.msgCount);
					msgCount.setVisibility(View.INVISIBLE);
					switch(selectItem.getConversation().getConversationType()){
					// The chat is the conversation's target; its title is null while the user or
					// group is not loaded.
					case PRIVATE:
						RongIM.getInstance().startPrivateChat(MsgActivity.this, selectItem.getConversation().getTargetId(), getName(RongIMClient.ConversationType.PRIVATE, selectItem));
						break;
					case GROUP:
						RongIM.getInstance().startGroupChat(MsgActivity.this, selectItem.getConversation().getTargetId(), getName(RongIMClient.ConversationType.GROUP, selectItem));
						break;
					case SYSTEM:
						// Only the conversation from the system sender id opens anything: its
						// unread state is cleared and the system message screen is started; other
						// system conversations do nothing.
						if(selectItem.getConversation().getSenderUserId().equals(HttpRequestConstant.systemMsgSendId)){
							RongIM.getInstance().getRongIMClient().clearMessagesUnreadStatus(RongIMClient.ConversationType.SYSTEM, HttpRequestConstant.systemMsgSendId);
							Intent intent = new Intent(MsgActivity.this, SystemMsgActivity.class);
							startActivity(intent);
						}
						break;
					case DISCUSSION:
						// Discussion chats reuse the group's name.
						RongIM.getInstance().startDiscussionChat(MsgActivity.this, selectItem.getConversation().getTargetId(), getName(RongIMClient.ConversationType.DISCUSSION, selectItem));
						break;
					default:
						break;
					}
				}
			});
		}
	}
}
