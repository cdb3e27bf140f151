/*
 * Shows the user's circle feed as a pull-to-refresh list, plus a bar that announces unread
 * notices. Three @AfterCreate methods start the first feed load, query the unread count and set up
 * the bar's tap handler, and set up the back and right buttons. A step-2 method wires pull-down
 * and pull-up to getTraceFromServer. Every feed page is merged into one LinkedList that the
 * adapter shares, and topTime and buttomTime hold that list's newest and oldest createTime as
 * cursors for later requests. Coming back from the notice screen opened by the bar re-queries the
 * count and makes the back button report that the caller should refresh.
 */
package com.pelvelio.coolstart.myspace;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pelvelio.coolstart.App;
import com.pelvelio.coolstart.CoolBaseActivity;
import com.pelvelio.coolstart.R;
import com.pelvelio.coolstart.annotation.AfterCreate;
import com.pelvelio.coolstart.annotation.ViewById;
import com.pelvelio.coolstart.annotation.ViewUtils;
import com.pelvelio.coolstart.common.DateFormatUtil;
import com.pelvelio.coolstart.common.ImagePattern;
import com.pelvelio.coolstart.compment.CoolDialog;
import com.pelvelio.coolstart.compment.RoundImageView;
import com.pelvelio.coolstart.compment.StatusBar;
import com.pelvelio.coolstart.rongyun.io.rong.util.GsonUtil;
import com.pelvelio.coolstart.util.HttpRequestConstant;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MyCircleActivity extends CoolBaseActivity
{

	@ViewById(R.id.circle_absent)
	private TextView cirlceAbsent;

	@ViewById(R.id.space_circle_statusbar)
	private StatusBar statusBar;

	@ViewById(R.id.space_new_message)
	private RelativeLayout messageBar;

	private App app;

	@ViewById(R.id.space_friend_circle)
	private PullToRefreshListView listview;

	/**
	 * Created on the first response around the traces list; later responses change that same list
	 * in place and only notify the adapter.
	 */
	private TraceAdepter adapter;

	private CoolDialog	dialog;
	/**
	 * Set in onActivityResult once the notice screen opened from the bar returns, and read by the
	 * back handler.
	 */
	private boolean		returnFresh	= false;

	// 最上面的一条动态的发布时间
	private String topTime = DateFormatUtil.getCurrentDateTimeStr();

	// 最下面的一条动态的发布时间
	private String buttomTime = DateFormatUtil.getCurrentDateTimeStr();

	/**
	 * Null until the first response arrives; the newest entries sit at the front and the oldest at
	 * the back.
	 */
	private LinkedList<Map<String, Object>> traces;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cool_space_circle);
		app = (App) getApplication();
		ViewUtils.inject(this);
	}

	@AfterCreate
	private void initTrace()
	{
		// The dialog is dismissed in both the success and the error callback of
		// getTraceFromServer.
		dialog = CoolDialog.show(this, "正在玩命加载，请稍候", false, null);
		dialog.show();
		// The first response always takes the traces == null branch, so the direction only matters
		// for the server query here.
		getTraceFromServer(1, DateFormatUtil.getCurrentDateTimeStr());

	}

	/**
	 * Direction 1 pages are appended after the oldest entry and direction 0 pages are placed
	 * before the newest one; time is sent to the server as endTime.
	 */
	@SuppressWarnings("unchecked")
	private void getTraceFromServer(final int derection, final String time)
	{
		String url = "http://www.coolstart.example/facade/findCircleByUserId";
		StringRequest request = new StringRequest(Method.POST, url,
				new Response.Listener<String>()
				{
					@Override
					public void onResponse(String result)
					{
						Type type = new TypeToken<List<Map<String, Object>>>()
						{
						}.getType();
						List<Map<String, Object>> temp = (List<Map<String, Object>>) GsonUtil.fromJson(
								result, type);
						// The empty-circle text is only ever hidden here, never shown again, so an
						// empty later page leaves it as it was.
						if (temp.size() > 0)
						{
							cirlceAbsent.setVisibility(View.GONE);
						}
						if (traces == null)
						{
							traces = new LinkedList<Map<String, Object>>();
							traces.addAll(temp);
						} else
						{
							if (derection == 1)
							{
								for (Map<String, Object> map : temp)
								{
									traces.addLast(map);
								}
							} else
							{
								// Walking the page backwards with addFirst keeps its order: with
								// traces [C, D] and temp [A, B], B is added first and then A,
								// giving [A, B, C, D].
								for (int i = temp.size() - 1; i >= 0; i--)
								{
									traces.addFirst(temp.get(i));
								}
							}

						}
						// If no entry has arrived yet, topTime and buttomTime keep their previous
						// value, which starts as the time the screen opened.
						if (traces != null && !traces.isEmpty())
						{
							topTime = traces.getFirst().get("createTime")
									.toString();
							buttomTime = traces.getLast().get("createTime")
									.toString();
						}
						if (adapter == null)
						{
							adapter = new TraceAdepter(
									getApplicationContext(), traces, false,
									MyCircleActivity.this);
							listview.setAdapter(adapter);
						} else
						{
							// An empty page leaves the list unchanged, so no redraw is needed.
							if (temp.size() > 0)
								adapter.notifyDataSetChanged();
						}
						// The refresh spinner is stopped on both success and error so the user can
						// pull again.
						listview.onRefreshComplete();
						if (dialog != null)
							dialog.dismiss();
					}
				}, new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError error)
					{
						dialog.dismiss();
						Toast.makeText(getApplicationContext(),
								R.string.network_exception, Toast.LENGTH_SHORT)
								.show();
						listview.onRefreshComplete();
					}
				})
		{
			@Override
			protected Map<String, String> getParams() throws AuthFailureError
			{
				Map<String, String> params = new HashMap<String, String>();
				params.put("userId", getSavedUserId());
				params.put("endTime", time);
				params.put("direction", derection + "");
				// Each request asks for at most six entries.
				params.put("pageSize", "6");
				return params;

			}
		};
		addQueue(request);
	}

	/**
	 * Also called again from onActivityResult, which re-sends the count query and replaces the
	 * bar's touch listener.
	 */
	@AfterCreate
	private void initMessage()
	{
		String url = "http://www.coolstart.example/facade/queryNoReadNoticeCount.do";
		StringRequest request = new StringRequest(Method.POST, url,
				new Response.Listener<String>()
				{
					@SuppressWarnings("unchecked")
					@Override
					public void onResponse(String result)
					{
						Type type = new TypeToken<Map<String, Object>>()
						{
						}.getType();

						Map<String, Object> map = (Map<String, Object>) GsonUtil.fromJson(result,
								type);
						// Gson reads JSON numbers in an Object-valued map as Double, so the count
						// must be cast to Double before it is compared or converted with intValue.
						if ((Double) map.get("count") > 0)
						{
							RoundImageView icon = (RoundImageView) messageBar
									.findViewById(R.id.last_friend_ico);
							Map<String, Object> user = (Map<String, Object>) map
									.get("user");
							// Avatar address built from the sender's id, the medium icon size
							// value and the sender's icon file name.
							String url = "http://www.coolstart.example/facade/"
									+ user.get("id") + "/headPhoto/"
									+ ImagePattern.Icon.M.getValue() + "/"
									+ user.get("icon");
							getBitmapUtils().display(icon, url);
							TextView counttext = (TextView) messageBar
									.findViewById(R.id.messagecount);
							counttext.setText(((Double) map.get("count"))
									.intValue() + "条新信息");
							messageBar.setVisibility(View.VISIBLE);
						} else
						{
							messageBar.setVisibility(View.GONE);
						}

					}
				}, new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError error)
					{
						Toast.makeText(getApplicationContext(),
								R.string.network_exception, Toast.LENGTH_SHORT)
								.show();
					}
				})
		{
			@Override
			protected Map<String, String> getParams() throws AuthFailureError
			{
				Map<String, String> params = new HashMap<String, String>();
				params.put("userId", getSavedUserId());
				return params;

			}
		};
		addQueue(request);
		messageBar.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View view, MotionEvent event)
			{
				// performClick runs for every event the bar gets, and returning true consumes them
				// all, so only ACTION_UP opens the notice screen.
				view.performClick();
				switch (event.getAction())
				{
				case MotionEvent.ACTION_UP:
					// 清除新消息，并通过消息盒子的形式显示出来
					RongIM.getInstance().removeConversation(
							MyCircleActivity.this,
							RongIMClient.ConversationType.SYSTEM, HttpRequestConstant.systemNoticeMsg);
					// Clears the application-wide unread count together with the system
					// conversation removed just above.
					app.setDynamicNoticeCountShow(0);
					Intent intent = new Intent();
					intent.putExtra("noRead", true);
					intent.setClass(MyCircleActivity.this,
							MyMessageActivity.class);
					// Request code 1 is the one onActivityResult checks.
					MyCircleActivity.this.startActivityForResult(intent, 1);
					break;
				}
				return true;
			}
		});
	}

	@AfterCreate
	private void setBackListener()
	{
		statusBar.setOnBackEvent(new StatusBar.OnBackEventListener()
		{
			@Override
			public boolean onBack(View v)
			{
				Intent data = new Intent();
				// Result code 2 with flag 4 is set only after a visit through the bar; otherwise
				// finish runs without calling setResult.
				if (returnFresh)
				{
					data.putExtra("flag", 4);
					setResult(2, data);
				}
				finish();
				return true;
			}
		});
		statusBar.setOnRightEvent(new StatusBar.OnRightEventListener()
		{

			@Override
			public boolean goRight(View view)
			{
				Intent intent = new Intent();
				// Opened without the noRead extra, so that screen asks for status 1 notices; it is
				// not started for a result, so returnFresh stays unchanged.
				intent.setClass(MyCircleActivity.this, MyMessageActivity.class);
				MyCircleActivity.this.startActivity(intent);
				return false;
			}
		});
	}

	@AfterCreate(step = 2)
	private void getMoreTrace()
	{
		// Both pull directions are enabled: pull-down fetches newer entries from topTime and
		// pull-up fetches older ones from buttomTime.
		listview.setMode(PullToRefreshBase.Mode.BOTH);
		listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
		{

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				getTraceFromServer(0, topTime);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				getTraceFromServer(1, buttomTime);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only the bar's tap uses request code 1.
		if (requestCode == 1)
		{
			returnFresh = true;
			initMessage();
		}
	}
}
