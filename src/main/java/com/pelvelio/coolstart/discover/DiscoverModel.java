/*
 * Loads feed items from a local database and from the server, and reports server results through
 * the Handler it is given. findLocalDynamic and updateLocalDynamic open and close the database
 * around each call, and an update replaces the whole stored list. The two public query methods
 * differ only in the what code their result message carries, so the receiver can tell a first load
 * from a later one. Each query is a form POST added to the App's request queue.
 */
package com.pelvelio.coolstart.discover;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.pelvelio.coolstart.App;
import com.pelvelio.coolstart.common.pojo.Dynamic;
import com.pelvelio.coolstart.rongyun.io.rong.util.GsonUtil;
import com.pelvelio.coolstart.sqlite.DiscoverDB;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DiscoverModel {

	private App context;
	private Handler handler;
	private DiscoverDB db;
	/**
	 * Message.what codes sent to the handler.
	 */
	public static final int SEARCHFIRST = 1;
	public static final int SEARCHDYNAMIC = 2;
	public static final int LOCALDYNAMIC = 4;
	public static final int SEARCHWRONG = 3;

	public DiscoverModel(Context context, Handler handler) {
		this.context = (App) context;
		this.handler = handler;
		db = new DiscoverDB(context);
	}

	/**
	 * On SQLException this returns null. The finally block closes the database, even after the
	 * return inside the try.
	 */
	public List<Dynamic> findLocalDynamic() {
		try {
			db.open();
			return db.findAllDynamic();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
		return null;
	}

	public void updateLocalDynamic(List<Dynamic> dynamics) {
		try {
			db.open();
			// Deleting before inserting leaves only the newest list in the table.
			db.deletedAllDiscover();
			db.insertDiscover(dynamics);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
	}

	/**
	 * 搜索动态，结果以 SEARCHDYNAMIC 发给 handler
	 */
	public void getNormalDiscoveryList(final int direction,
			final Dynamic searchCondition) {
		getDiscoveryList(direction, searchCondition, SEARCHDYNAMIC);
	}

	/**
	 * 初次搜索动态，结果以 SEARCHFIRST 发给 handler
	 */
	public void getDiscoveryFirstList(final int direction,
			final Dynamic searchCondition) {
		getDiscoveryList(direction, searchCondition, SEARCHFIRST);
	}

	private void getDiscoveryList(final int direction,
			final Dynamic searchCondition, final int what) {
		String url = "http://www.app.example/facade/" + "queryDynamicBySearchCondition.do";
		StringRequest sr = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						// A null response sends no message at all.
						if (response != null) {
							Type type = new TypeToken<List<Dynamic>>() {
							}.getType();
							List<Dynamic> dynamics = (List<Dynamic>) GsonUtil.fromJson(
									response, type);
							Message m = handler.obtainMessage();
							m.obj = dynamics;
							m.what = what;
							// The direction sent is passed back in arg1, so the receiver knows
							// which way the page was loaded.
							m.arg1 = direction;
							handler.sendMessage(m);

						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						VolleyLog.e("Error: ", error.getMessage());
						Message m = handler.obtainMessage();
						m.what = DiscoverModel.SEARCHWRONG;
						// handleMessage runs the handler's code at once on the calling thread
						// instead of queuing the message as sendMessage does.
						handler.handleMessage(m);
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("pageSize", "15");
				map.put("direction", direction + "");
				if (searchCondition.getCreatetime() != null) {
					map.put("createtime", searchCondition.getCreatetime());
				}
				if (searchCondition.getDynamicType() != -1) {
					map.put("dynamicType", searchCondition.getDynamicType()
							+ "");
				}
				if (searchCondition.getProfessionList() != null
						&& !searchCondition.getProfessionList().isEmpty()) {
					for (int i = 0; i < searchCondition.getProfessionList()
							.size(); i++) {
						map.put("professionList[" + i + "].id", searchCondition
								.getProfessionList().get(i).getId());
					}
				}
				return map;
			}
		};
		context.addQueue(sr);
	}
}
