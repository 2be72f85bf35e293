package com.calrovik.kabala.android;

import android.support.v7.app.AppCompatActivity;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Base of the WebView screens: the pages talk to the app through the "kabalamobile" object.
 */
public class MyActivity extends AppCompatActivity {

    protected void wrapWebView(WebView webView, String url) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // 页面内的跳转留在当前WebView中
        webView.setWebViewClient(new WebViewClient());
        webView.addJavascriptInterface(new KJSMobileClient(this), "kabalamobile");
        webView.loadUrl(url);
    }
}
