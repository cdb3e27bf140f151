/*
 * onCreate reads every phone number in the device contacts into phoneContacts and shows them
 * through PhoneContactAdapter. A row's button calls addFriend, which normalises the number and
 * POSTs a user search. On a match, applyFriend sends the friend request. On success, the number is
 * recorded in addedNumbers and the button is disabled. The progress dialog opened in addFriend
 * stays up across both requests and is dismissed on every path where the chain ends.
 */
package com.pelvelio.coolstart.function;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pelvelio.coolstart.App;
import com.pelvelio.coolstart.CoolBaseActivity;
import com.pelvelio.coolstart.R;
import com.pelvelio.coolstart.common.pojo.User;
import com.pelvelio.coolstart.compment.CoolDialog;
import com.pelvelio.coolstart.compment.StatusBar;
import com.pelvelio.coolstart.rongyun.io.rong.util.GsonUtil;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Add friends from the phone's contacts: lists each contact's name and number; a row's button
 * looks the number up as a user and sends that user a friend request.
 */
public class IphoneContactActivity extends CoolBaseActivity {
	private App app;
	private StatusBar statusBar;
	private ListView contactView;
	// 手机联系人：{姓名, 号码}
	private List<String[]> phoneContacts = new ArrayList<String[]>();
	// 已发送申请的号码
	private Set<String> addedNumbers = new HashSet<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cool_iphone_contact_activity);
		app = (App) getApplication();
		statusBar = (StatusBar) findViewById(R.id.iphone_contact_top);
		contactView = (ListView) findViewById(R.id.iphone_contact_list);

		statusBar.setOnBackEvent(new StatusBar.OnBackEventListener() {
			@Override
			public boolean onBack(View v) {
				finish();
				return true;
			}
		});

		// Queries phone-number rows rather than contacts, ordered by display name, so a contact
		// with two numbers appears twice. Column 0 is the name and column 1 the number, matching
		// the projection order.
		Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER },
				null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
		// A null cursor leaves the list empty. Otherwise the cursor is closed once every row has
		// been copied.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				phoneContacts.add(new String[] { cursor.getString(0), cursor.getString(1) });
			}
			cursor.close();
		}
		contactView.setAdapter(new PhoneContactAdapter());
	}

	/**
	 * 按手机号查找用户，找到后发送好友申请
	 */
	private void addFriend(final String number, final Button button) {
		coolDialog = CoolDialog.show(this, "请稍候...", false, null);
		// 去掉空格、横线和国家码
		String digits = number.replaceAll("[^0-9]", "");
		// For example, "+86 " followed by an 11-digit mobile number leaves 13 digits starting with
		// 86, and cutting the prefix leaves 11. Any other length is sent unchanged.
		if (digits.length() == 13 && digits.startsWith("86")) {
			digits = digits.substring(2);
		}
		// Copied into a final local so that getParams in the anonymous request below can read it.
		final String cellphone = digits;
		StringRequest request = new StringRequest(Request.Method.POST,
				"http://www.server.example/userweb/user/queryUserByCondition",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String json) {
						// The body is parsed as a JSON array of users, and only the first match
						// receives the friend request.
						Type type = new TypeToken<ArrayList<User>>() {}.getType();
						List<User> users = (List<User>) GsonUtil.fromJson(json, type);
						// With no match, the dialog is closed here. With a match, it stays open
						// until applyFriend's request ends.
						if (users.size() == 0) {
							coolDialog.dismiss();
							Toast.makeText(getApplicationContext(), "该号码还没有注册", Toast.LENGTH_SHORT).show();
						} else {
							applyFriend(users.get(0).getId(), number, button);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						coolDialog.dismiss();
						Toast.makeText(getApplicationContext(), R.string.network_exception, Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new ArrayMap<String, String>();
				// The search sends the current user's id, the normalised number and page 1 as form
				// fields.
				params.put("id", app.getValidateUserId());
				params.put("cellphone", cellphone);
				params.put("page", "1");
				return params;
			}
		};
		addQueue(request);
	}

	/**
	 * Sends a GET with both user ids in the path. The response body is never read, so any
	 * successful reply counts as added.
	 */
	private void applyFriend(String toUserId, final String number, final Button button) {
		StringRequest request = new StringRequest(Request.Method.GET,
				"http://www.server.example/userweb/user/" + app.getValidateUserId() + "/" + toUserId + "/applyFriend",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						coolDialog.dismiss();
						// Stores the raw contact number, not the normalised one, because getView
						// compares against contact[1].
						addedNumbers.add(number);
						showAdded(button);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						coolDialog.dismiss();
						Toast.makeText(getApplicationContext(), "添加失败,请重试", Toast.LENGTH_SHORT).show();
					}
				});
		addQueue(request);
	}

	/**
	 * Disabling the button stops a second request from the same row.
	 */
	private void showAdded(Button button) {
		button.setBackgroundResource(R.drawable.cool_input_shape);
		button.setText("已添加");
		button.setEnabled(false);
	}

	/**
	 * 手机联系人列表
	 */
	class PhoneContactAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return phoneContacts.size();
		}

		@Override
		public Object getItem(int position) {
			return phoneContacts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Rows are inflated afresh, so a button's state comes only from addedNumbers.
			view = LayoutInflater.from(IphoneContactActivity.this).inflate(R.layout.cool_iphone_contact_item, null);
			final String[] contact = phoneContacts.get(position);
			((TextView) view.findViewById(R.id.contactName)).setText(contact[0]);
			((TextView) view.findViewById(R.id.contactNumber)).setText(contact[1]);
			final Button button = (Button) view.findViewById(R.id.addContact);
			// Rows with an already-added number get no click listener, and every row showing that
			// number shares the added state.
			if (addedNumbers.contains(contact[1])) {
				showAdded(button);
			} else {
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// contact and button are captured per row, so the reply updates the button
						// of the row that was tapped.
						addFriend(contact[1], button);
					}
				});
			}
			return view;
		}
	}
}
