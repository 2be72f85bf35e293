/*
 * Handles a file opened with this app: it resolves the intent's data URI to a local path, shows
 * the file name, and saves a one-element JSON path list under the "sharetome_transferingpath" key.
 * The upload button then opens DirChooseActivity with the file-select page. The "sharetome" op in
 * KJSMobileClient later reads that saved key back to queue the uploads.
 */
package com.calrovik.kabala.android;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.calrovik.kabala.api.KSdk;
import com.calrovik.kabala.utils.UtilsOfJson;
import com.calrovik.kabala.utils.UtilsOfPath;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FileOpenWithmeActivity extends AppCompatActivity {
	/**
	 * Set in onCreate so that the anonymous click listener can start activities from this screen.
	 */
	private Context context = null;
	ArrayList<String> arrayList = new ArrayList<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		context = this;
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_any_file_filter);
		// 状态栏字体颜色
		AndroidUtils.setStatusBarFontColor(this);
		// 获取Intent
		final Intent intent = getIntent();
		// 获取Uri
		final Uri uri = intent.getData();
		
		Map debuguribuf = new HashMap();
		debuguribuf.put("action", intent.getAction());
		debuguribuf.put("type", intent.getType());
		debuguribuf.put("uri", uri);
		if (uri != null) {
			debuguribuf.put("stream", AndroidUtils.uri2map(uri));
		}
		TextView filename = findViewById(R.id.filename);
		String realfile = "";
		// URIs from two particular external file-provider authorities are resolved with
		// getFileFromContentUri. Every other URI goes through uri2filepath.
		if(uri.toString().contains("com.tencent.mobileqq.fileprovider") || uri.toString().contains("com.tencent.mm.external.fileprovider")){
			realfile = AndroidUtils.getFileFromContentUri(this, uri);
		}else{
			realfile = AndroidUtils.uri2filepath(this, uri);
		}
		filename.setText(UtilsOfPath.getName(realfile));
		arrayList.add(realfile);
		// The key is cleared before the new list is written. After this step it holds only this
		// file, e.g. ["/sdcard/a.pdf"].
		AndroidUtils.setKeyValue(context, "sharetome_transferingpath", "");
		AndroidUtils.setKeyValue(context, "sharetome_transferingpath", UtilsOfJson.list2json(arrayList));
		
		// 上传按钮
		findViewById(R.id.uploader).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(arrayList != null && arrayList.size() > 0) {
					Intent intent = new Intent();
					intent.setClass(context, DirChooseActivity.class);
					String url = KSdk.getAccessEndpoint() + "/pan/mobile/pages/page/file-select.html";
					if (url != null && url.length() > 0) {
						intent.putExtra("url", url);
					}
					// Request code 1 starts the directory chooser. The chosen cloud folder is
					// passed back through stored keys, not through extras on the result.
					startActivityForResult(intent, 1);
				}
			}
		});
	}
}
