/*
 * Shows one paged ranking list of users in a pull-to-refresh list, with the list chosen by the
 * "listname" extra. The first page loads in onCreate, and each pull up from the end loads the
 * next. Every page of users is appended to searchUserData, the same list the GroomDataAdapter
 * displays. Tapping a row opens that user's details.
 */
package com.pelvelio.coolstart.discover;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.pelvelio.coolstart.App;
import com.pelvelio.coolstart.CoolBaseActivity;
import com.pelvelio.coolstart.R;
import com.pelvelio.coolstart.annotation.ViewById;
import com.pelvelio.coolstart.annotation.ViewUtils;
import com.pelvelio.coolstart.chatdetails.IndividualDetActivity;
import com.pelvelio.coolstart.common.pojo.User;
import com.pelvelio.coolstart.rongyun.io.rong.util.GsonUtil;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 *  
 *  荐数据
 *
 */
public class GroomDataActivity extends CoolBaseActivity {

	/**
	 * Filled by ViewUtils.inject, which needs setContentView to have run first.
	 */
	@ViewById(R.id.groom_user_list) private PullToRefreshListView groomUserList;
	/**
	 * Last page requested; starts at 0 and is incremented before each request, so the first
	 * request asks for page 1.
	 */
	private int pageNo = 0;
	private  App app;
	private LinkedList<User> searchUserData;
	private GroomDataAdapter groomDataAdapter;
	/**
	 * Becomes part of the request path; stays null if the activity was started without extras.
	 */
	private String listname;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cool_groom_data_activity);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			listname = bundle.getString("listname");
		}
		ViewUtils.inject(GroomDataActivity.this);
		app = (App)this.getApplication();
		searchUserData = new LinkedList<User>();
		// The adapter gets the same list this activity appends to, plus the validated user's id
		// for its add-friend requests.
		groomDataAdapter = new GroomDataAdapter(searchUserData,getApplicationContext(),
				GroomDataActivity.this, app.getValidateUserId());
		groomUserList.setAdapter(groomDataAdapter);
		getSearchData();
		setSearchListener();
	}
	
	private void setSearchListener() {
		// Only pulling up from the end of the list is enabled; it loads the next page, and the
		// pull-down callback is left empty.
		groomUserList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		groomUserList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {		
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				getSearchData();
			}
		});
	}
	
	/**分页获取排行数据*/
	private void getSearchData()
	{
		// Incremented before the request and rolled back in the error listener, so a failed page
		// is requested again on the next pull.
		pageNo++;
		String url = "http://www.service.example/facade/ranking/" + listname + "?pageNo="+pageNo;
		JsonArrayRequest vr = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
			@Override
			public void onResponse(JSONArray ret) {
				// The JSON array is turned back into text and parsed by Gson into a list of User.
				String oldUserList = ret.toString();
				Type listType= new TypeToken<ArrayList<User>>(){}.getType();
				List<User> list = (List<User>) GsonUtil.fromJson(oldUserList, listType);
				// An empty page leaves the data untouched, but the refresh indicator is still
				// closed below.
				if (list.size()>0) {
					searchUserData.addAll(list);
					groomDataAdapter.update(searchUserData);
				}
				groomUserList.onRefreshComplete();	
			}
		}, new com.android.volley.Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				Toast.makeText(GroomDataActivity.this, "获取失败",Toast.LENGTH_SHORT).show();
				pageNo--;
				groomUserList.onRefreshComplete();
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// No parameters are sent with the request.
				Map<String, String> params = new ArrayMap<String, String>();
				return params;
			}
		};
		addQueue(vr);	
		/**点击用户处理，转向用户空间*/
		groomUserList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// List positions run one ahead of the data, so position 1 maps to the first user.
				User user= searchUserData.get(position-1);
				Intent intent = new Intent(GroomDataActivity.this,IndividualDetActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("userId", user.getId());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}
}
