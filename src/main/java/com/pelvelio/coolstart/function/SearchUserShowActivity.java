/*
 * Shows the results of a user search one page at a time. Search criteria arrive as intent extras
 * and are stored in a User object plus a separate sex field. getSearchData posts them with a page
 * number to queryUserByCondition, appends each returned page to searchUserData and points the
 * adapter at that list. Pulling up from the end asks for the next page, and tapping a row opens
 * that user's detail screen. The adapter and searchUserData must exist before the first request,
 * because the response handler uses both.
 */
package com.pelvelio.coolstart.function;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.pelvelio.coolstart.App;
import com.pelvelio.coolstart.CoolBaseActivity;
import com.pelvelio.coolstart.R;
import com.pelvelio.coolstart.annotation.ViewById;
import com.pelvelio.coolstart.annotation.ViewUtils;
import com.pelvelio.coolstart.chatdetails.IndividualDetActivity;
import com.pelvelio.coolstart.common.City;
import com.pelvelio.coolstart.common.pojo.Dynamic;
import com.pelvelio.coolstart.common.pojo.Profession;
import com.pelvelio.coolstart.common.pojo.User;
import com.pelvelio.coolstart.compment.CoolDialog;
import com.pelvelio.coolstart.compment.StatusBar;
import com.pelvelio.coolstart.rongyun.io.rong.util.GsonUtil;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SearchUserShowActivity extends CoolBaseActivity {

	/**
	 * These fields are filled by ViewUtils.inject, which runs after setContentView.
	 */
	@ViewById(R.id.search_show_top)
	private StatusBar statusBar;
	@ViewById(R.id.search_user_list)
	private PullToRefreshListView searchUserList;
	@ViewById(R.id.notContent)
	private LinearLayout notContent;
	/**
	 * Starts as the empty list the adapter is built with. Each response then overwrites it with
	 * just that page, while the adapter is switched to searchUserData.
	 */
	private List<User> listUser = new ArrayList<User>();

	private SearchUserShowAdapter searchUserShowAdapter;
	private App app;
	/**
	 * The number of the last page requested. It starts at 0, so the first request sends page 1.
	 */
	private int page;
	/**
	 * All pages received so far, in order; row clicks index into this list.
	 */
	private LinkedList<User> searchUserData;

	private Dynamic dynamic = new Dynamic();
	private User user = new User();
	/**
	 * Sex filter; 0 (the getInt default) or a negative value means no filter.
	 */
	private int sex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cool_function_search_show_activity);
		ViewUtils.inject(this);
		app = (App) getApplication();

		// The base class's dialog field; it is replaced at the first load by the "正在查找" progress
		// dialog.
		coolDialog = new CoolDialog(this);

		statusBar.setOnBackEvent(new StatusBar.OnBackEventListener() {

			@Override
			public boolean onBack(View v) {
				finish();
				return true;
			}
		});

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			user.setNickName(bundle.getString("nickName"));
			// Whenever any extras are present, a "dynamic" extra must be present too, or
			// getProfessionList throws NullPointerException.
			dynamic = (Dynamic) getIntent().getSerializableExtra("dynamic");
			user.setMyProfessions(dynamic.getProfessionList());
			// getInt returns 0 for a missing key, so a city is set only for a positive id.
			if (bundle.getInt("city") > 0) {
				City c = new City();
				c.setCityId(bundle.getInt("city"));
				user.setCity(c);
			}
			sex = bundle.getInt("sex");
			// Heights and ages are stored even when 0; getParams leaves out any value that is not
			// positive.
			user.setHeight(bundle.getInt("height"));
			user.setMaxHeight(bundle.getInt("maxHeight"));
			user.setAge(bundle.getInt("age"));
			user.setMaxAge(bundle.getInt("maxAge"));
		}
		// The application context is used for inflating and loading images, and this activity for
		// showing dialogs.
		searchUserShowAdapter = new SearchUserShowAdapter(
				getApplicationContext(), this, listUser,
				app.getValidateUserId());
		searchUserList.setAdapter(searchUserShowAdapter);
		setSearchListener();

		searchUserData = new LinkedList<User>();
		coolDialog = CoolDialog.show(this, "正在查找", false, null);
		getSearchData();
	}

	private void setSearchListener() {
		// Only pull-up is enabled, so onPullDownToRefresh is never triggered.
		searchUserList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		searchUserList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// The last-updated label is the current date and time in abbreviated form.
						String label = DateUtils.formatDateTime(getApplicationContext(), System .currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME| DateUtils.FORMAT_SHOW_DATE| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
						getSearchData();
					}
				});
		searchUserList
		.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position counts the header row that the pull-to-refresh list puts above the
				// data. Position 1 is therefore searchUserData index 0.
				User user = searchUserData.get(position - 1);
				Intent intent = new Intent(SearchUserShowActivity.this, IndividualDetActivity.class);
				Bundle bundle = new Bundle();
				// Only the id is passed; the detail screen loads the rest itself.
				bundle.putString("userId", user.getId());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	private void getSearchData() {
		// The page number is raised before sending, and the error handler lowers it again.
		page = page + 1;
		String url = "http://www.server.example/userweb/user/queryUserByCondition";
		StringRequest searchUserRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String json) {
						Type type = new TypeToken<ArrayList<User>>() {
						}.getType();
						// Holds only this page's users; the following line appends them to the
						// running total.
						listUser = (List<User>) GsonUtil.fromJson(json, type);
						searchUserData.addAll(listUser);
						searchUserShowAdapter.updateDate(searchUserData);
						searchUserList.onRefreshComplete();
						// The dialog is hidden and then dismissed, so the first-load dialog is
						// released after the first reply.
						coolDialog.hide();
						coolDialog.dismiss();
						// The empty view appears only when no page has returned any user. An empty
						// later page leaves the earlier results showing.
						if (searchUserData.size() <= 0) {
							notContent.setVisibility(View.VISIBLE);
							searchUserList.setVisibility(View.GONE);
						} else {
							notContent.setVisibility(View.GONE);
							searchUserList.setVisibility(View.VISIBLE);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						VolleyLog.e("Error: ", error.getMessage());
						// the page that failed is asked for again on the next pull
						page = page - 1;
						searchUserList.onRefreshComplete();
						Toast.makeText(getApplicationContext(),
								R.string.network_exception, Toast.LENGTH_LONG)
								.show();
						coolDialog.hide();
						coolDialog.dismiss();
					}
				}) {
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				// Form fields for the POST body; the id and page are always sent, and each
				// criterion only when it is set.
				Map<String, String> params = new ArrayMap<String, String>();
				params.put("id", app.getValidateUserId());
				if (user.getNickName() != null) {
					params.put("nickName", user.getNickName());
				}
				if (user.getMyProfessions().size() > 0) {
					for (int i = 0; i < user.getMyProfessions().size(); i++) {
						// Uses indexed keys; two professions give myProfessions[0].id,
						// myProfessions[0].name, myProfessions[1].id and myProfessions[1].name.
						params.put("myProfessions[" + i + "].id", user
								.getMyProfessions().get(i).getId());
						params.put("myProfessions[" + i + "].name", user
								.getMyProfessions().get(i).getName());
					}
				}
				if (user.getCity() != null) {
					params.put("cityId", String.valueOf(user.getCity()
							.getCityId()));
				}
				if (sex > 0) {
					params.put("sex", String.valueOf(sex));
				}
				if (user.getHeight() != null && user.getHeight() > 0) {
					params.put("height",
							String.valueOf(user.getHeight()));
				}

				if (user.getMaxHeight() != null && user.getMaxHeight() > 0) {
					params.put("maxHeight",
							String.valueOf(user.getMaxHeight()));
				}

				if (user.getAge() != null && user.getAge() > 0) {
					params.put("age", String.valueOf(user.getAge()));
				}
				if (user.getMaxAge() != null && user.getMaxAge() > 0) {
					params.put("maxAge", String.valueOf(user.getMaxAge()));
				}
				params.put("page", String.valueOf(page));
				return params;
			}
		};
		// The request is queued through the base activity's addQueue.
		addQueue(searchUserRequest);
	}

	/**
	 * Splits a colon-separated id string into Profession objects with only the id set. For
	 * example, "3:7" gives two entries with ids "3" and "7", and "" gives an empty list. proId
	 * must not be null.
	 */
	public List<Profession> getProList(String proId) {
		List<Profession> list = new ArrayList<Profession>();
		String[] proIds = new String[] {};
		if (!"".equals(proId)) {
			proIds = proId.split(":");
		}
		for (int i = 0; i < proIds.length; i++) {
			Profession pro = new Profession();
			pro.setId(proIds[i]);
			list.add(pro);
		}
		return list;
	}
	
	@Override
	protected void onDestroy() {
		// Dismissal is wrapped in a try block so that a failure there cannot stop super.onDestroy
		// from running.
		try {
			coolDialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
}
