/*
 * Full-screen web page that loads the url extra through wrapWebView and lets the page's history,
 * rather than the activity, take the back key while it can. Activity results are passed on to
 * UMShareAPI, so the share library receives the results of screens it starts from here.
 */
package com.calrovik.kabala.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.umeng.socialize.UMShareAPI;

public class WebPageActivity extends MyActivity {
    private Context context;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        context = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_page);
        AndroidUtils.setStatusBarFontColor(this);


        Intent intent = getIntent();
        String url = intent.getStringExtra("url");

        webView = findViewById(R.id.webview);
        wrapWebView(webView, url);
    }

    /**
     * 全局处理webview的返回动作
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When there is history, the page's doBack() is run with its return value ignored and the
        // WebView steps back; returning true keeps the activity open. Otherwise the default back
        // handling applies.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.evaluateJavascript("javascript:doBack()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {

                }
            });
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
