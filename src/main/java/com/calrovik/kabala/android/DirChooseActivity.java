package com.calrovik.kabala.android;

import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the server's folder-select page; the page's "sharetome" op closes it through instance.
 */
public class DirChooseActivity extends MyActivity {
    public static DirChooseActivity instance = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        instance = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_page);
        AndroidUtils.setStatusBarFontColor(this);

        WebView webView = findViewById(R.id.webview);
        wrapWebView(webView, getIntent().getStringExtra("url"));
    }
}
