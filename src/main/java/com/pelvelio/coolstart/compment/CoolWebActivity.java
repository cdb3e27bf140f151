/*
 * Loads one page into a WebView below a StatusBar title. The bar's back action closes the screen,
 * and links followed inside the page stay in the same WebView.
 */
package com.pelvelio.coolstart.compment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelvelio.coolstart.CoolBaseActivity;
import com.pelvelio.coolstart.R;
import com.pelvelio.coolstart.annotation.ViewById;
import com.pelvelio.coolstart.annotation.ViewUtils;

/**
 * Shows a web page under a title bar. Extras (in a Bundle): "url" the page, "title" the title.
 */
public class CoolWebActivity extends CoolBaseActivity {

	@ViewById(R.id.cool_web_view)
	private WebView webView;

	@ViewById(R.id.cool_web_top)
	private StatusBar statusBar;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cool_web_activity);
		// Fills the @ViewById fields; it has to follow setContentView because the ids name views
		// of that layout.
		ViewUtils.inject(this);
		// The starting Intent must carry extras; without them, bundle is null and the next line
		// throws.
		Bundle bundle = getIntent().getExtras();
		String url = bundle.getString("url");
		statusBar.setMainText(bundle.getString("title"));
		statusBar.setOnBackEvent(new StatusBar.OnBackEventListener() {

			@Override
			public boolean onBack(View v) {
				finish();
				return true;
			}
		});
		webView.getSettings().setJavaScriptEnabled(true);
		// A WebChromeClient is needed for browser-UI features such as JavaScript alert dialogs,
		// which do nothing without one.
		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new WebViewClient() {
			/**
			 * 页面内的链接也在本WebView中打开
			 */
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		webView.loadUrl(url);
	}
}
