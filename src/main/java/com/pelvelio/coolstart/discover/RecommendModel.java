/*
 * Fetches a ranked list of users for one category and returns it to the screen through a Handler.
 * getRecommendList POSTs to a URL built from the type's value and parses the JSON reply into
 * Users. It then sends a Message whose what is the type's index and whose obj is the list. On
 * failure it sends what = WRONG's index with no object. The request is queued through
 * App.addQueue.
 */
package com.pelvelio.coolstart.discover;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.pelvelio.coolstart.App;
import com.pelvelio.coolstart.common.pojo.User;
import com.pelvelio.coolstart.rongyun.io.rong.util.GsonUtil;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class RecommendModel {
	private App app;
	private Handler handler;

	public RecommendModel(Context app, Handler handler) {
		this.app = (App) app;
		this.handler = handler;
	}

	/**
	 * index is used both as Message.what and as the 1-based category number, and value is the URL
	 * path segment.
	 */
	enum RecommendType {
		ART(1, "art"), AGENT(2, "agent"), RECOMMEND(3, "recommend"), WRONG(4,
				"wrong");

		private int index;
		private String value;

		private RecommendType(int index, String value) {
			this.index = index;
			this.value = value;
		}

		public int getIndex() {
			return index;
		}

		public String getValue() {
			return value;
		}
	}

	public void getRecommendList(final RecommendType recommendType) {
		String url = "http://www.backend.example/facade/ranking/"
				+ recommendType.getValue();
		StringRequest request = new StringRequest(Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String json) {
						// A null body sends no message, so the screen keeps whatever it showed
						// before.
						if (json != null) {
							Type type = new TypeToken<ArrayList<User>>() {
							}.getType();
							List<User> userList = (List<User>) GsonUtil.fromJson(json, type);
							Message msg = handler.obtainMessage();
							msg.obj = userList;
							msg.what = recommendType.getIndex();
							handler.sendMessage(msg);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						VolleyLog.e("Error: ", error.getMessage());
						Message msg = handler.obtainMessage();
						msg.what = RecommendType.WRONG.getIndex();
						handler.sendMessage(msg);
					}
				});
		// The request only runs once the queue processes it, so the callbacks fire later, after
		// this method has returned.
		app.addQueue(request);
	}

}
