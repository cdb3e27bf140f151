/*
 * Shows the installed version, asks the server for the latest version code, and offers an update
 * when the server's code is higher. An update is offered through a prompt dialog and a click
 * handler on the update row, and both lead to intoDownloadManager, which hands the APK download to
 * the system DownloadManager. A second row opens a feature-introduction page in CoolWebActivity.
 * The dialog kept in coolDialog is dismissed in onDestroy.
 */
package com.pelvelio.coolstart.myspace;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pelvelio.coolstart.CoolBaseActivity;
import com.pelvelio.coolstart.R;
import com.pelvelio.coolstart.annotation.ViewById;
import com.pelvelio.coolstart.annotation.ViewUtils;
import com.pelvelio.coolstart.compment.CoolDialog;
import com.pelvelio.coolstart.compment.CoolWebActivity;
import com.pelvelio.coolstart.compment.StatusBar;
import com.pelvelio.coolstart.rongyun.io.rong.util.GsonUtil;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * 功能介绍和版本检测更新
 *
 */
@SuppressLint("JavascriptInterface")
public class AboutCoolstar extends CoolBaseActivity {
	@ViewById(R.id.versionCode)
	private TextView versionCodeView ;
	@ViewById(R.id.versionName)
	private TextView versionNameView;
	@ViewById(R.id.about_statusbar)
	private StatusBar statusBar;
	@ViewById(R.id.introduction)
	private LinearLayout introduction;
	@ViewById(R.id.clickUpdate)
	private RelativeLayout clickUpdate;
	
	/**
	 * Stays 0 if the package lookup fails, so any positive server version code then counts as
	 * newer.
	 */
	private int versionCode = 0;
	private String versionName;
	private ProgressDialog pBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cool_about_activity);
		ViewUtils.inject(this);
		
		statusBar.setOnBackEvent(new StatusBar.OnBackEventListener() {
			@Override
			public boolean onBack(View v) {
				finish();
				return true;
			}
		});
		
		try {
			versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} 
		// The name, not the numeric code, goes into the view bound to R.id.versionCode.
		versionCodeView.setText(versionName);
		init();
	}
	public void init(){
		String url= "http://www.app-host.example/facade//getVersion";
		StringRequest request=new StringRequest(Request.Method.GET,url,new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {
				// The response is read as a flat JSON object of string values. versionCode must be
				// a numeric string; otherwise parseInt throws inside this listener and no prompt
				// appears.
				Type type=new TypeToken<Map<String,String>>(){}.getType();
				Map<String,String> map=(Map<String,String>) GsonUtil.fromJson(result, type);
				int thisVersionCode=Integer.parseInt(map.get("versionCode"));
				// Example: an installed code of 5 and a server code of 6 shows the prompt and arms
				// the row. A server code of 5 or lower leaves the row with no click handler.
				if(thisVersionCode>versionCode){
					versionNameView.setText("点击升级星酷 "+map.get("versionName"));
					doNewVersionUpdate(versionName, map.get("versionName"));
					clickUpdate.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							intoDownloadManager();
						}
					});
				}
			}
		}, new Response.ErrorListener() {
			// Network errors are ignored, so the screen simply shows no update offer.
			@Override
			public void onErrorResponse(VolleyError arg0) {
			}
		});
		addQueue(request);
		// The introduction row is wired on every call, whatever the version check returns.
		introduction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle=new Bundle();
				bundle.putString("url", "http://www.app-host.example/facade/resources/gongnengjieshao.html");
				bundle.putString("title", "功能介绍");
				Intent intent=new Intent(AboutCoolstar.this, CoolWebActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}	
	/**
	 * Builds the prompt text from both version names. The cancel button only hides the dialog, and
	 * the OK button starts the download.
	 */
	private void doNewVersionUpdate(String oldVersionName,String newVersionName){
		StringBuffer sb = new StringBuffer();
        sb.append("当前版本:");
        sb.append(oldVersionName);
        sb.append(", 发现新版本:");
        sb.append(newVersionName);
        sb.append(", 是否更新?");
        coolDialog = CoolDialog.showPrompt(this,false,"软件更新",sb.toString(), "暂不更新", "更新");
        View view = coolDialog.getPanel();
        view.findViewById(R.id.prompt_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				coolDialog.hide();
			}
		});
        view.findViewById(R.id.prompt_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				intoDownloadManager();
			}
		});
	}	
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private void intoDownloadManager(){
		DownloadManager dManager=(DownloadManager) this.getSystemService(DOWNLOAD_SERVICE);
		Uri uri=Uri.parse("https://www.app-host.example/facade/resources/coolstar.apk");
		DownloadManager.Request request=new DownloadManager.Request(uri);
		//设置下载文件在sd卡上的路径(目标 SDK 29 起只能是标准目录)
		request.setDestinationInExternalPublicDir(android.os.Environment.DIRECTORY_DOWNLOADS, "coolstar.apk");
		request.setDescription("星酷新版本下载");
		// The system notification stays visible while the file downloads and after it completes.
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		//在媒体库中会扫描多媒体文件，比如video、audio、等文件
		request.setMimeType("application/vnd.android.package-archive");
		request.allowScanningByMediaScanner();
		request.setVisibleInDownloadsUi(true);
		// enqueue returns the download id, which commit writes synchronously under the key
		// coolstar in the downloadCoolstar preferences.
		long reference=dManager.enqueue(request);
		SharedPreferences sPreferences=getSharedPreferences("downloadCoolstar", MODE_PRIVATE);
		sPreferences.edit().putLong("coolstar", reference).commit();
		
	}
	@Override
	protected void onDestroy() {
		// Guarded because this class assigns coolDialog only when an update was offered; any
		// failure here is logged and teardown continues.
		try {
			coolDialog.dismiss();	
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
}
