/*
 * Loads the project list and its header list from the server with Volley POST requests, and keeps
 * a local copy of both in ArtRaiseDB. The network methods pass the raw response string or the
 * VolleyError straight to the caller's GetDataCallBack without parsing. The local-cache methods
 * each open the database, do their work and close it in a finally block, so every call stands on
 * its own.
 */
package com.pelvelio.coolstart.model;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pelvelio.coolstart.App;
import com.pelvelio.coolstart.common.pojo.YcMicrofilm;
import com.pelvelio.coolstart.presenter.GetDataCallBack;
import com.pelvelio.coolstart.sqlite.ArtRaiseDB;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IArtRaiseMainModelIml implements IArtRaiseMainModel {
	/**
	 * Only the one-argument constructor sets this field. The local-cache methods need it, so an
	 * instance built with the no-argument constructor can only make the network calls.
	 */
	private ArtRaiseDB artRaiseDB;
	public IArtRaiseMainModelIml(ArtRaiseDB artRaiseDB){
		this.artRaiseDB=artRaiseDB;
	}
	public IArtRaiseMainModelIml() {
	}
	@Override
	public void loadArtRaiseMainData(final String pageCount,
						final String endTime,final GetDataCallBack callBack) {
		String url = "http://www.app-host.example/facade/queryMicrofilm.do";

		StringRequest request = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						callBack.onSuccess(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						callBack.onError(error);
					}
				}) {
			// Volley calls this to build the POST form body; pageCount and endTime are sent
			// exactly as the caller passed them.
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("pageCount", pageCount);
				map.put("endTime", endTime);
				return map;
			}

		};
		// Nothing is sent until the request is queued, and the callback fires later, after this
		// method has returned.
		App.getInstance().addQueue(request);
	}
	@Override
	public void loadArtRaiseMainHead(final GetDataCallBack callBack) {
		String url = "http://www.app-host.example/facade/queryTopMicrofilm.do";
		StringRequest request = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						callBack.onSuccess(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						callBack.onError(error);
					}
				});
		App.getInstance().addQueue(request);
	}
	public List<YcMicrofilm> getLocalListData() {
		
		try {
			artRaiseDB.open();
			return artRaiseDB.selectYcMicrofilmList();
		} catch (SQLException e) {
			e.printStackTrace();
		}finally{
			artRaiseDB.close();
		}
		// Reached only when the query threw SQLException, so callers get null rather than an empty
		// list.
		return null;
	}
	public List<YcMicrofilm>getLocalHeadData(){
		try {
			artRaiseDB.open();
			return artRaiseDB.selectHeadList();
		} catch (SQLException e) {
			e.printStackTrace();
		}finally{
			artRaiseDB.close();
		}
		return null;
	}
	public void updateLocaldData(List<YcMicrofilm> list){
		try {
			artRaiseDB.open();
			// Rows are deleted before the insert, so the passed list replaces what was stored
			// instead of being added to it.
			artRaiseDB.deleteAllRaiseData();
			artRaiseDB.insertArtRaise(list);
			
		} catch (SQLException e) {
			e.printStackTrace();
		}finally{
			artRaiseDB.close();
		}
	}
	public void updateLocaldHeadData(List<YcMicrofilm> list){
		try {
			artRaiseDB.open();
			artRaiseDB.deleteAllRaiseData();
			artRaiseDB.insertArtRaiseHead(list);
		} catch (SQLException e) {
			e.printStackTrace();
		}finally{
			artRaiseDB.close();
		}
	}

}
