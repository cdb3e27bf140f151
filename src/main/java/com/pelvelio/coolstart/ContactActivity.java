/*
 * Lists the user's friends, drawing first on the local contact table (type "1") and then on the
 * server on every resume with a network. Each list passes through sortContact, which sets a
 * section letter from the pinyin of the nickname and sorts with PinyinComparator before
 * MyContactAdapter shows it. The list header holds the friend-request count, the request rows
 * built from MyNewFriendsAdapter, and links to groups and discussion groups; a tap on a friend
 * opens that user's card by id.
 */
package com.pelvelio.coolstart;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pelvelio.coolstart.chatdetails.IndividualDetActivity;
import com.pelvelio.coolstart.common.pojo.User;
import com.pelvelio.coolstart.compment.DiscoverHead;
import com.pelvelio.coolstart.function.AddFriendsActivity;
import com.pelvelio.coolstart.function.CreateGroupActivity;
import com.pelvelio.coolstart.function.GroupActivity;
import com.pelvelio.coolstart.function.GroupDiscussionActivity;
import com.pelvelio.coolstart.function.MyNewFriendsAdapter;
import com.pelvelio.coolstart.rongyun.io.rong.util.GsonUtil;
import com.pelvelio.coolstart.sqlite.ContactDB;
import com.pelvelio.coolstart.util.NetUtil;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Contact list, the second page of the message tab. My friends come from the server, are kept in
 * the local contact table (type "1") and are shown sorted by pinyin with a letter per section.
 * The rows above the list hold the friend requests, my groups and the discussion groups; the
 * head's right icon opens a menu: add friends, create a group.
 */
public class ContactActivity extends CoolBaseActivity {

	/**
	 * Built once and shared by both requests, since a generic list type cannot be named by a class
	 * literal.
	 */
	private static Type userListType = new TypeToken<ArrayList<User>>() {}.getType();

	private App app;
	private ContactDB contactDB;
	private CharacterParser characterParser;
	private PinyinComparator pinyinComparator;

	private DiscoverHead contactTitle;
	private ListView contactList;
	private MyContactAdapter contactAdapter;

	//列表头部：新的朋友、我的群组、讨论组
	private TextView applyFriendsCount;
	private LinearLayout newFriendsList;
	private MyNewFriendsAdapter newFriendsAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cool_contact_activity);
		app = (App) getApplication();
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();

		contactDB = new ContactDB(this);
		try {
			// A failed open is only printed, and the queries below still run.
			contactDB.open();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		contactTitle = (DiscoverHead) findViewById(R.id.contact_Title);
		contactList = (ListView) findViewById(R.id.contactlist);

		View head = LayoutInflater.from(this).inflate(R.layout.cool_contact_head, null);
		applyFriendsCount = (TextView) head.findViewById(R.id.applyFriendsCount);
		newFriendsList = (LinearLayout) head.findViewById(R.id.newFriendsList);
		// The header is not selectable, so taps on it never reach onItemClick.
		contactList.addHeaderView(head, null, false);

		//本地好友先显示
		contactAdapter = new MyContactAdapter(getApplicationContext(), contactList, sortContact(contactDB.findAllContact("1")));
		contactList.setAdapter(contactAdapter);
		// Starts empty; loadApplyFriends fills it.
		newFriendsAdapter = new MyNewFriendsAdapter(getApplicationContext(), new ArrayList<User>(), app.getValidateUserId());

		contactTitle.setNavigationListener(new DiscoverHead.DiscoverHeadListener() {
			@Override
			public void openDiscover() {
				// openDiscover here switches the message tab back to its message page.
				MainViewPageActivity.updateViewPager("msgActivity");
			}

			@Override
			public void openRecommend() {
			}

			@Override
			public boolean leftClick() {
				return true;
			}

			@Override
			public void rightClick() {
				showAddMenu();
			}
		});

		head.findViewById(R.id.myGroup).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				app.setActivityName("GroupActivity");
				startActivity(new Intent(ContactActivity.this, GroupActivity.class));
			}
		});
		head.findViewById(R.id.discussionGroup).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				app.setActivityName("GroupDiscussionActivity");
				startActivity(new Intent(ContactActivity.this, GroupDiscussionActivity.class));
			}
		});

		//点击好友打开好友名片
		contactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getItemAtPosition accounts for the header row, so the position maps to the right
				// User.
				User user = (User) parent.getItemAtPosition(position);
				app.setActivityName("ContactActivity");
				Bundle bundle = new Bundle();
				bundle.putString("userId", user.getId());
				Intent intent = new Intent(ContactActivity.this, IndividualDetActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		//好友申请个数
		int conut = app.getApplyFriendsConut();
		applyFriendsCount.setText(String.valueOf(conut));
		// INVISIBLE keeps the badge's space, so the header row does not shift when the count drops
		// to zero.
		applyFriendsCount.setVisibility(conut > 0 ? View.VISIBLE : View.INVISIBLE);
		// Without a network nothing is requested and the list stays as loaded from the table.
		if (NetUtil.isConnnected(this)) {
			loadFriends();
			loadApplyFriends();
		}
	}

	/**
	 * 右上角的菜单：添加好友、创建群组
	 */
	private void showAddMenu() {
		View menu = getLayoutInflater().inflate(R.layout.cool_contact_title_add, null);
		final PopupWindow pop = new PopupWindow(menu, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background is set so taps outside and the back key dismiss the menu; the drawable
		// itself is transparent.
		pop.setBackgroundDrawable(new ColorDrawable(0));
		openFromMenu(pop, menu.findViewById(R.id.addfriends), AddFriendsActivity.class);
		openFromMenu(pop, menu.findViewById(R.id.createGroup), CreateGroupActivity.class);
		pop.showAsDropDown(contactTitle.findViewById(R.id.status_rightico));
	}

	private void openFromMenu(final PopupWindow pop, View button, final Class<?> screen) {
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The menu is dismissed first so it is gone when the user comes back from the
				// opened screen.
				pop.dismiss();
				startActivity(new Intent(ContactActivity.this, screen));
			}
		});
	}

	/**
	 * 从服务器获取好友，替换本地好友表后显示
	 */
	private void loadFriends() {
		StringRequest request = new StringRequest(Request.Method.GET,
				"http://www.server.example/userweb/user/" + app.getValidateUserId() + "/getFriends",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						List<User> friends = (List<User>) GsonUtil.fromJson(response, userListType);
						// A response that does not parse leaves the table untouched; either way
						// the list is rebuilt from the table, so what is shown always matches the
						// table.
						if (friends != null) {
							// Old friends are deleted before inserting, so removed friends
							// disappear and none is stored twice.
							contactDB.deletedAllContact("1");
							for (User friend : friends) {
								contactDB.insertContact(friend, "1");
							}
						}
						contactAdapter.updateListView(sortContact(contactDB.findAllContact("1")));
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On error the list keeps showing what the table already held.
						Toast.makeText(getApplicationContext(), R.string.network_exception, Toast.LENGTH_SHORT).show();
					}
				});
		addQueue(request);
	}

	/**
	 * 获取好友申请，显示在"新的朋友"下面
	 */
	private void loadApplyFriends() {
		StringRequest request = new StringRequest(Request.Method.GET,
				"http://www.server.example/userweb/user/" + app.getValidateUserId() + "/getApplyFriends",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						List<User> applyList = (List<User>) GsonUtil.fromJson(response, userListType);
						// Rows come from calling the adapter's getView with no view to reuse and
						// go into the header's LinearLayout, so all requests show inside the
						// header; removeAllViews first keeps rows from piling up on each resume.
						newFriendsAdapter.updateDate(applyList == null ? new ArrayList<User>() : applyList);
						newFriendsList.removeAllViews();
						for (int i = 0; i < newFriendsAdapter.getCount(); i++) {
							newFriendsList.addView(newFriendsAdapter.getView(i, null, newFriendsList));
						}
					}
				}, new Response.ErrorListener() {
					// Errors are ignored and the previous rows stay.
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
		addQueue(request);
	}

	/**
	 * 按昵称的拼音首字母设置分类并排序
	 */
	private List<User> sortContact(List<User> list) {
		for (User user : list) {
			// Takes the first character of the pinyin, e.g. "张三" gives "zhangsan" and so "Z";
			// names starting with a digit or other symbol fall into "#". Each nickname must be
			// non-null and non-empty.
			String letter = characterParser.getSelling(user.getNickName()).substring(0, 1).toUpperCase();
			user.setAbbreviated(letter.matches("[A-Z]") ? letter : "#");
		}
		// Sorts the given list in place and returns that same list.
		Collections.sort(list, pinyinComparator);
		return list;
	}

	@Override
	protected void onDestroy() {
		if (contactDB != null) {
			// Closed only here, so the table stays open across pause and resume for the responses
			// that refill it.
			contactDB.close();
		}
		super.onDestroy();
	}
}
