/*
 * Shows the web login screen, loading the caller's url or the bundled page.
 */
package com.calrovik.kabala.android;

import android.os.Bundle;
import android.webkit.WebView;

public class LoginActivity extends MyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_page);
        AndroidUtils.setStatusBarFontColor(this);

        // 有保持的会话时打开单点登录页面，否则打开内置的登录页面
        String url = getIntent().getStringExtra("url");
        // A url that is missing or empty falls back to the login page bundled in assets.
        if (url == null || url.length() == 0) {
            url = "file:///android_asset/login.html";
        }
        WebView webView = findViewById(R.id.webview);
        wrapWebView(webView, url);
    }
}
