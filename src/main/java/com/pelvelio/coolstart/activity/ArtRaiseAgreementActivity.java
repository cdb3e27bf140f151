/*
 * Shows a web page whose URL and title arrive as the "url" and "title" extras, with JavaScript
 * enabled. Links keep loading inside the same WebView. The hardware back key steps back through
 * the WebView history before closing the screen, while the status bar back arrow closes it at
 * once.
 */
package com.pelvelio.coolstart.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelvelio.coolstart.CoolBaseActivity;
import com.pelvelio.coolstart.R;
import com.pelvelio.coolstart.compment.StatusBar;

public class ArtRaiseAgreementActivity extends CoolBaseActivity {

    private WebView webView;
    private StatusBar statusBar ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_artraise_agreement);
        initView();
        initEvent();
    }

    private void initView() {
        String url = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("title");
        statusBar = (StatusBar) findViewById(R.id.statusBar);
        statusBar.setMainText(title);
        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);
        // Loading the URL here and returning true keeps each tapped link inside this WebView
        // rather than handing it to another app.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //访问网页
                webView.loadUrl(url);
                return true;
            }
        });
    }

    private void initEvent() {
        statusBar.setOnBackEvent(new StatusBar.OnBackEventListener() {
            @Override
            public boolean onBack(View view) {
                finish();
                return true;
            }
        });
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed only while there is page history; on the first page it falls through to
        // the default handling, which closes the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();//返回上一页面
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
