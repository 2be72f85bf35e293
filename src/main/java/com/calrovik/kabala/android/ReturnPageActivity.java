/*
 * Shows a web page under a title bar whose return button and optional more button report back to
 * the page. onCreate reads the url, title and showmore extras, loads the url through wrapWebView,
 * and makes this activity the click listener for both buttons. onClick then sends named events
 * into the loaded page through KJSMobileClient. Pressing return also sets RESULT_OK for the caller
 * before the activity closes.
 */
package com.calrovik.kabala.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class ReturnPageActivity extends MyActivity implements View.OnClickListener{

    private WebView webView;
    private Context context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        context = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_return_page);
        AndroidUtils.setStatusBarFontColor(this);

        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        String title = intent.getStringExtra("title");
        // The more button is shown only when the showmore extra equals "true" in any case; a
        // missing extra gives false, because equalsIgnoreCase on null returns false.
        boolean showmore = "true".equalsIgnoreCase(intent.getStringExtra("showmore"));

        TextView titleobj = findViewById(R.id.title);
        titleobj.setText(title);
        ImageView imgmore = findViewById(R.id.imgmore);
        if (!showmore) {
            imgmore.setVisibility(View.INVISIBLE);
        } else {
            imgmore.setVisibility(View.VISIBLE);
        }

        webView = findViewById(R.id.webview);

        wrapWebView(webView, url);
        ImageView imgreturn = findViewById(R.id.imgreturn);

        imgreturn.setOnClickListener(this);
        imgmore.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            AndroidUtils.showToast(ReturnPageActivity.this,"onActivityResult",100);
        }
    }

    @Override
    public void onClick(View view) {
        if( view.equals(findViewById(R.id.imgreturn) )){
            Map map = new HashMap();
            map.put("11", "aaa");
            // The page receives the pageclose event, with a fixed one-entry map, before the result
            // is set and the activity finishes.
            KJSMobileClient.kabalamobile_callback(webView, "pageclose", map);

            // putExtra returns the launch intent itself, so the caller gets back its own extras
            // plus childclose set to "11".
            Intent retintent = getIntent().putExtra("childclose", "11");
            setResult(Activity.RESULT_OK, retintent);

            finish();
        } else if( view.equals(findViewById(R.id.imgmore) )) {
            Log.i("", "点击更多...");
            KJSMobileClient.kabalamobile_callback(webView, "pagemore", null);
        }
    }
}
