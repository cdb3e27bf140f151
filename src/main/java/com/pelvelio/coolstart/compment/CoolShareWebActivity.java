/*
 * Shows a web page in a WebView under a status bar whose title comes from the extras, and lets the
 * user share that page. The bar's right button opens a dialog with three share targets. Each
 * target builds ShareSDK parameters from the url, title and image fields, sets a listener and
 * shares. The listener reports back through mHandler, which shows a toast for failure, success or
 * cancel. Links followed inside the page close this screen, and a link whose query part starts
 * with "openAnnoun" opens the announcement detail screen for the id that follows.
 */
package com.pelvelio.coolstart.compment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.pelvelio.coolstart.CoolBaseActivity;
import com.pelvelio.coolstart.R;
import com.pelvelio.coolstart.annotation.ViewById;
import com.pelvelio.coolstart.annotation.ViewUtils;
import com.pelvelio.coolstart.announcement.AnnouncementDetail;
import com.pelvelio.coolstart.common.pojo.Announcement;

import java.util.HashMap;

public class CoolShareWebActivity extends CoolBaseActivity{
	
	@ViewById(R.id.word_web_view)
	private WebView webView;
	
	@ViewById(R.id.web_top)
	private StatusBar statusBar;
	
	private CoolDialog sharedialog;
	
	/**
	 * Defaults used only when no extras are passed; with a bundle, all three are replaced by its
	 * values, which are null for any key it lacks.
	 */
	private String url = "http://www.sample.example";
	
	private String title = "标题";
	
	private String imgUrl = "";
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cool_share_web_activity);
		ViewUtils.inject(this);
		// ShareSDK is initialised here, before any share button can be reached.
		ShareSDK.initSDK(this);
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			url = bundle.getString("url");
			title = bundle.getString("title");
			imgUrl = bundle.getString("imgUrl");
		}
		statusBar.setMainText(title);
		statusBar.setOnBackEvent(new StatusBar.OnBackEventListener() {
			
			@Override
			public boolean onBack(View v) {
				finish();
				return true;
			}
		});
		statusBar.setOnRightEvent(new StatusBar.OnRightEventListener() {
			
			@Override
			public boolean goRight(View v) {
				// Each press of the right button creates a new dialog, and sharedialog then refers
				// to the latest one.
				sharedialog = new CoolDialog(CoolShareWebActivity.this, R.style.Custom_Progress);
				sharedialog.show(R.layout.cool_share_platform);
				sharedialog.getWindow().getAttributes().gravity = Gravity.CENTER;
				WindowManager.LayoutParams lp = sharedialog.getWindow() .getAttributes();
		        lp.dimAmount = 0.5f;  
		        // The width is in pixels, not dp, so the dialog takes a different share of the
		        // screen on each density.
		        lp.width = 650;  
		        sharedialog.getWindow().setAttributes(lp);
		        final View shareView = sharedialog.getPanel();
		        shareView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						sharedialog.dismiss();
					}
				});
		        shareView.findViewById(R.id.weixin).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// The dialog is closed before the share parameters are built and sent.
						sharedialog.hide();
						sharedialog.dismiss();
						
						Platform.ShareParams sp = new Platform.ShareParams();  
				        sp.setTitle(title);  
				        sp.setImageUrl(imgUrl);
				        sp.setText(title);
				        sp.setUrl(url);
				        sp.setShareType(Platform.SHARE_WEBPAGE);
				        // Wechat.NAME selects the chat target; the three callbacks map to message
				        // codes 0 for error, 1 for complete and 2 for cancel, which mHandler turns
				        // into toasts.
				        Platform weixin = ShareSDK.getPlatform(Wechat.NAME);  
				        weixin.setPlatformActionListener(new PlatformActionListener() {
				            @Override  
				            public void onError(Platform platform, int i, Throwable throwable) {  
				                mHandler.sendEmptyMessage(0);  
				            }  
				  
				            @Override  
				            public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {  
				                mHandler.sendEmptyMessage(1);  
				            }  
				  
				            @Override  
				            public void onCancel(Platform platform, int i) {  
				                mHandler.sendEmptyMessage(2);  
				            }  
				        });  
				        weixin.share(sp);  
					}
				});
		        shareView.findViewById(R.id.weixinqun).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						sharedialog.hide();
						sharedialog.dismiss();
						Platform.ShareParams sp = new Platform.ShareParams();  
				        // The moments share differs from the chat share only in its target and in
				        // the "  通告" suffix added to the title and text.
				        sp.setTitle(title + "  通告");  
				        sp.setImageUrl(imgUrl);
				        sp.setText(title + "  通告");
				        sp.setUrl(url);
				        sp.setShareType(Platform.SHARE_WEBPAGE);
				        Platform weixinqun = ShareSDK.getPlatform(WechatMoments.NAME);  
				        weixinqun.setPlatformActionListener(new PlatformActionListener() {
				            @Override  
				            public void onError(Platform platform, int i, Throwable throwable) {  
				                mHandler.sendEmptyMessage(0);  
				            }  
				  
				            @Override  
				            public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {  
				                mHandler.sendEmptyMessage(1);  
				            }  
				  
				            @Override  
				            public void onCancel(Platform platform, int i) {  
				                mHandler.sendEmptyMessage(2);  
				            }  
				        });  
				        weixinqun.share(sp);
					}
				});
		        shareView.findViewById(R.id.sina).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						sharedialog.hide();
						sharedialog.dismiss();
						Platform.ShareParams sp = new Platform.ShareParams();  
				        // No URL parameter is set for Sina Weibo, so the link travels inside the
				        // text, after the title and suffix.
				        sp.setText(title + "  通告 " + url);  
				        sp.setImageUrl(imgUrl);
				        sp.setShareType(Platform.SHARE_WEBPAGE);
				        Platform sina = ShareSDK.getPlatform(SinaWeibo.NAME);  
				        sina.setPlatformActionListener(new PlatformActionListener() {
				            @Override  
				            public void onError(Platform platform, int i, Throwable throwable) {  
				                mHandler.sendEmptyMessage(0);  
				            }  
				  
				            @Override  
				            public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {  
				                mHandler.sendEmptyMessage(1);  
				            }  
				  
				            @Override  
				            public void onCancel(Platform platform, int i) {  
				                mHandler.sendEmptyMessage(2);  
				            }  
				        });  
				        sina.share(sp); 
					}
				});
				return true;
			}
		});
		webView.loadUrl(url);
		webView.setWebViewClient(new WebViewClient() {
			 /**
			  * 重写shouldOverrideUrlLoading方法 返回 true
			  */
			 @Override
			 public boolean shouldOverrideUrlLoading(WebView view, String url) {
			  view.loadUrl(url); // 此行代码很明显是根据当前的url，交给自己的webview去覆盖加载了。
			  return true;
			 }
			});
		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new WebViewClient() {
			 /**
			  * 重写shouldOverrideUrlLoading方法，关闭当前页面并按url参数打开公告
			  */
			 @Override
			 public boolean shouldOverrideUrlLoading(WebView view, String url) {
				 // The screen finishes on every link the page follows, whether or not that link
				 // opens an announcement.
				 finish();
				// Takes the text after the last '?' and splits it on commas; for example
				// "...?openAnnoun,42" gives {"openAnnoun","42"}, so the detail screen gets an
				// Announcement whose only set field is id 42. A second part that is missing or not
				// a number makes the index or parseInt throw.
				String[] val = url.substring(url.lastIndexOf('?') + 1).split(",");
				if("openAnnoun".equals(val[0])){
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					Announcement announcement = new Announcement();
					announcement.setId(Integer.parseInt(val[1]));
					bundle.putSerializable("announcement", announcement);
					intent.putExtras(bundle);
					intent.setClass(CoolShareWebActivity.this, AnnouncementDetail.class);
					startActivity(intent);
				}
			  return super.shouldOverrideUrlLoading(view, url);
			 }
			});
	}
	
	/**
	 * Created on the thread that builds the activity, so messages sent from the share callbacks
	 * are handled there and the toasts show on that thread. The switch ignores codes other than 0,
	 * 1 and 2.
	 */
	Handler mHandler = new Handler() {  
        @Override  
        public void dispatchMessage(Message msg) {  
            super.dispatchMessage(msg);  
            switch (msg.what) {  
                case 0:  
                    Toast.makeText(CoolShareWebActivity.this, "分享失败", Toast.LENGTH_SHORT).show();  
                    break;  
                case 1:  
                    Toast.makeText(CoolShareWebActivity.this, "分享成功", Toast.LENGTH_SHORT).show();  
                    break;  
                case 2:  
                    Toast.makeText(CoolShareWebActivity.this, "分享取消", Toast.LENGTH_SHORT).show();  
                    break;  
            }  
        }  
    };
}
