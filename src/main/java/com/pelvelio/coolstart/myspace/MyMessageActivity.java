/*
 * Lists the user's notices in a pull-to-refresh list, fetched six at a time and merged into one
 * LinkedList that the adapter shares. initMessageList wires pull-down to getMyMessage with topTime
 * and pull-up with buttomTime, then loads the first page from the current time. formatResult turns
 * each JSON entry into an EnrollNotice, PraiseNotice, DynamicCommentNotice or
 * AnnounceCommentNotice, picked by its type string. When opened with the noRead extra, requests
 * ask for status 0 notices until a later pull-up page returns fewer than six, and after that they
 * ask for status 1.
 */
package com.pelvelio.coolstart.myspace;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pelvelio.coolstart.CoolBaseActivity;
import com.pelvelio.coolstart.R;
import com.pelvelio.coolstart.annotation.AfterCreate;
import com.pelvelio.coolstart.annotation.ViewById;
import com.pelvelio.coolstart.annotation.ViewUtils;
import com.pelvelio.coolstart.common.DateFormatUtil;
import com.pelvelio.coolstart.common.notice.AnnounceCommentNotice;
import com.pelvelio.coolstart.common.notice.DynamicCommentNotice;
import com.pelvelio.coolstart.common.notice.EnrollNotice;
import com.pelvelio.coolstart.common.notice.NoticeHandler;
import com.pelvelio.coolstart.common.notice.PraiseNotice;
import com.pelvelio.coolstart.compment.StatusBar;
import com.pelvelio.coolstart.rongyun.io.rong.util.GsonUtil;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MyMessageActivity extends CoolBaseActivity
{

	@ViewById(R.id.space_message_statusbar)
	private StatusBar statusBar;

	@ViewById(R.id.space_new_message)
	private PullToRefreshListView messageList;

	@ViewById(R.id.more_message)
	private TextView moreMessage;

	@ViewById(R.id.message_absent)
	private TextView messageAbsent;

	/**
	 * Null until the first response; the newest notices sit at the front and the oldest at the
	 * back.
	 */
	private LinkedList<NoticeHandler<?>> notices;

	private MessageAdepter adapter;

	/**
	 * Chooses the status parameter: true sends "0" and false sends "1".
	 */
	private boolean noRead = false;

	/**
	 * Starts at the time the screen opened, then follows the createTime of the first notice in the
	 * list.
	 */
	private String topTime = DateFormatUtil.getCurrentDateTimeStr();

	// 最下面的一条消息的发布时间
	private String buttomTime = DateFormatUtil.getCurrentDateTimeStr();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cool_space_message);
		// Read before injection; the circle screen's bar passes true, and the default is false.
		noRead = this.getIntent().getBooleanExtra("noRead", false);
		ViewUtils.inject(this);
	}

	@AfterCreate
	private void setBackListener()
	{
		statusBar.setOnBackEvent(new StatusBar.OnBackEventListener()
		{
			@Override
			public boolean onBack(View v)
			{
				finish();
				return true;
			}
		});
	}

	@AfterCreate
	private void initMessageList()
	{
		// The "more" text is shown only when the screen was opened with noRead; its visibility is
		// not changed again in this class.
		if (!noRead)
		{
			moreMessage.setVisibility(View.GONE);
		}
		messageList.setMode(PullToRefreshBase.Mode.BOTH);
		messageList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
		{
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				getMyMessage(0, topTime);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				Log.e("buttomTime", buttomTime);
				getMyMessage(1, buttomTime);
			}
		});
		// The first page starts from the current time with direction 1.
		getMyMessage(1, DateFormatUtil.getCurrentDateTimeStr());
	}

	@SuppressWarnings("unchecked")
	private void getMyMessage(final int direction, final String createtime)
	{
		String url = "http://www.coolstart.example/facade/queryPersonNoticeList.do";
		StringRequest request = new StringRequest(Method.POST, url,
				new Response.Listener<String>()
				{
					@Override
					public void onResponse(String result)
					{
						// This local list shadows the field; the merged list is reached through
						// MyMessageActivity.this.notices.
						List<NoticeHandler<?>> notices = formatResult(result);
						if (!notices.isEmpty())
						{
							messageAbsent.setVisibility(View.GONE);
						}

						if (MyMessageActivity.this.notices == null)
						{
							MyMessageActivity.this.notices = new LinkedList<NoticeHandler<?>>();
							MyMessageActivity.this.notices.addAll(notices);
							adapter = new MessageAdepter(
									getApplicationContext(),
									MyMessageActivity.this.notices);
							messageList.setAdapter(adapter);
						} else
						{
							if (direction == 1)
							{
								// A pull-up page with fewer than six notices ends the status 0
								// listing, so getParams sends status 1 from the next request on.
								if (notices.size() < 6)
								{
									noRead = false;
								}
								MyMessageActivity.this.notices.addAll(notices);

							} else
							{
								// Adding the page backwards with addFirst keeps its order at the
								// front of the list.
								for (int i = notices.size() - 1; i >= 0; i--)
								{
									MyMessageActivity.this.notices
											.addFirst(notices.get(i));
								}
							}
							adapter.notifyDataSetChanged();
						}
						// The check is on the page just received; the cursors are then read from
						// the two ends of the merged list.
						if (notices != null && !notices.isEmpty())
						{
							topTime = MyMessageActivity.this.notices
									.getFirst().getCreateTime();
							buttomTime = MyMessageActivity.this.notices
									.getLast().getCreateTime();
						}
						messageList.onRefreshComplete();
					}
				}, new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError error)
					{
						Toast.makeText(getApplicationContext(),
								R.string.network_exception, Toast.LENGTH_SHORT)
								.show();
						messageList.onRefreshComplete();
					}
				})
		{
			@Override
			protected Map<String, String> getParams() throws AuthFailureError
			{
				Map<String, String> params = new HashMap<String, String>();
				params.put("acceptUserId", getSavedUserId());
				// Volley calls getParams when it sends the request, so the noRead value at that
				// moment decides the status sent.
				if (noRead)
				{
					params.put("status", "0");
				} else
				{
					params.put("status", "1");
				}
				params.put("pageSize", "6");
				params.put("direction", direction + "");
				params.put("createtime", createtime);
				return params;

			}
		};
		addQueue(request);
	}

	/**
	 * Parses the response into a list of maps, then maps each entry to a notice type through a
	 * JSON round-trip.
	 */
	@SuppressWarnings("unchecked")
	private List<NoticeHandler<?>> formatResult(String result)
	{
		Type type = new TypeToken<List<Map<String, Object>>>()
		{
		}.getType();
		List<Map<String, Object>> temp = (List<Map<String, Object>>) GsonUtil.fromJson(result, type);
		List<NoticeHandler<?>> notices = new ArrayList<NoticeHandler<?>>();
		try
		{

			for (Map<String, Object> map : temp)
			{
				String json = GsonUtil.toJson(map,
						new TypeToken<Map<String, Object>>()
						{
						}.getType());
				// Type strings are matched by substring in the order shown, and an entry whose
				// type matches none of the four is dropped.
				if (map.get("type").toString().indexOf("EnrollNotice") != -1)
				{
					map.remove("type");
					EnrollNotice notice = (EnrollNotice) GsonUtil.fromJson(json,
							new TypeToken<EnrollNotice>()
							{
							}.getType());
					notices.add(notice);
				} else if (map.get("type").toString().indexOf("PraiseNotice") != -1)
				{
					map.remove("type");
					PraiseNotice notice = (PraiseNotice) GsonUtil.fromJson(json,
							new TypeToken<PraiseNotice>()
							{
							}.getType());
					notices.add(notice);
				} else if (map.get("type").toString()
						.indexOf("DynamicCommentNotice") != -1)
				{
					map.remove("type");
					DynamicCommentNotice notice = (DynamicCommentNotice) GsonUtil.fromJson(json,
							new TypeToken<DynamicCommentNotice>()
							{
							}.getType());
					notices.add(notice);
				} else if (map.get("type").toString()
						.indexOf("AnnounceCommentNotice") != -1)
				{
					map.remove("type");
					AnnounceCommentNotice notice = (AnnounceCommentNotice) GsonUtil.fromJson(json,
							new TypeToken<AnnounceCommentNotice>()
							{
							}.getType());
					notices.add(notice);
				}
			}
		} catch (Exception e)
		{
			// Any exception, such as an entry without a type, stops the loop; notices built before
			// it are still returned and the rest are lost.
			Log.e("MyMessage", "组装数据出错", e);
		}
		return notices;

	}
}
