/*
 * Receives files shared into the app through single or multiple send intents and resolves each
 * shared URI to a local path. It saves the path list as JSON under "sharetome_transferingpath".
 * The select-directory button checks the session and then opens DirChooseActivity so the user can
 * pick a cloud folder. On return, onActivityResult reads that folder from "sharetome_dirpath",
 * opens the transfer list, queues one upload per file at one-second intervals, and finishes.
 * arrayList and realfilelist are index-aligned, so entry i of each refers to the same shared file.
 */
package com.calrovik.kabala.android;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.calrovik.kabala.android.transfer.TransferAllActivity;
import com.calrovik.kabala.android.transfer.TransferDatabase;
import com.calrovik.kabala.android.transfer.TransferObject;
import com.calrovik.kabala.api.KSdk;
import com.calrovik.kabala.utils.UtilsOfDebug;
import com.calrovik.kabala.utils.UtilsOfFile;
import com.calrovik.kabala.utils.UtilsOfJson;
import com.calrovik.kabala.utils.UtilsOfPath;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FileShareWithmeActivity extends AppCompatActivity {
	private Context context = null;
	ArrayList<Uri> arrayList = new ArrayList<Uri>();
	ArrayList<String> realfilelist = new ArrayList<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		context = this;
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_receive);
		// 状态栏字体颜色
		AndroidUtils.setStatusBarFontColor(this);
		// 获取Intent
		final Intent intent = getIntent();
		String action = intent.getAction();
		String type = intent.getType();
		Map debuguribuf = new HashMap();
		debuguribuf.put("action", action);
		debuguribuf.put("type", type);
		// Both branches need a non-null MIME type. With another action or a null type, arrayList
		// stays empty, an empty JSON list is stored, and no upload is ever queued.
		if (Intent.ACTION_SEND.equals(action) && type != null) {
			Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
			String filename = AndroidUtils.uri2filepath(this, uri);
			debuguribuf.put("getDataString", intent.getDataString());
			debuguribuf.put("file", filename);
			debuguribuf.put("uri", uri.toString());
			debuguribuf.put("stream", AndroidUtils.uri2map(uri));
			// 文件名
			TextView filenameother = findViewById(R.id.filename);
			filenameother.setText(UtilsOfPath.getName(filename));
			arrayList.add(uri);
		} else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
			// A multiple share replaces the list with the intent's URI list. The label shows the
			// first file's name plus the total count, e.g. a.jpg among three files reads
			// "a.jpg等3个文件".
			arrayList = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
			String filename = AndroidUtils.uri2filepath(this, arrayList.get(0));
			// 文件名
			TextView filenameother = findViewById(R.id.filename);
			filenameother.setText(UtilsOfPath.getName(filename) + "等" + arrayList.size() + "个文件");
		}
		// URIs are resolved in order, so realfilelist keeps the same indices as arrayList.
		// onActivityResult relies on this when it pairs names, sizes and paths.
		if(arrayList != null && arrayList.size() > 0) {
			for (int index = 0; index < arrayList.size(); index++) {
				Uri uri = arrayList.get(index);
				String realfile = "";
				if(uri.toString().contains("com.tencent.mobileqq.fileprovider") || uri.toString().contains("com.tencent.mm.external.fileprovider")){
					realfile = AndroidUtils.getFileFromContentUri(this, uri);
				}else{
					realfile = AndroidUtils.uri2filepath(this, uri);
				}
				realfilelist.add(realfile);
			}
		}
		AndroidUtils.setKeyValue(context, "sharetome_transferingpath", "");
		AndroidUtils.setKeyValue(context, "sharetome_transferingpath", UtilsOfJson.list2json(realfilelist));
		// 选择云端目录按钮
		findViewById(R.id.btn_select_serverdir).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Without a valid server session the user is told to log in through the app first,
				// and the chooser is not opened.
				if(!KSdk.testSession()){
					AndroidUtils.showToast(context,"请先打开APP登录后再选择归档", 10);
					return;
				}
				if(arrayList != null && arrayList.size() > 0) {
					Intent intent = new Intent();
					intent.setClass(context, DirChooseActivity.class);
					String url = KSdk.getAccessEndpoint() + "/pan/mobile/pages/page/file-select.html";
					if (url != null && url.length() > 0) {
						intent.putExtra("url", url);
					}
					startActivityForResult(intent, 1);
				}
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The chosen directory arrives through the stored key, so requestCode, resultCode and data
		// are not read here.
		String dirpath = AndroidUtils.getKeyValue(context, "sharetome_dirpath");
		// An empty value means no folder was chosen. In that case nothing is queued and the
		// activity stays open.
		if(!"".equals(dirpath) && dirpath.length() != 0){
			// The key is cleared so that a later return cannot reuse the same directory.
			AndroidUtils.setKeyValue(context, "sharetome_dirpath", "");
			Intent intent = new Intent(context, TransferAllActivity.class);
			context.startActivity(intent);
			for(int index = 0; index < arrayList.size(); index++){
				// Each upload keeps the name of its local file, e.g. dirpath "/docs" and local
				// "/sdcard/a.pdf" give the space path "/docs/a.pdf".
				final TransferObject transferObject = new TransferObject();
				transferObject.setSpacepath(dirpath + "/" + UtilsOfPath.getName(realfilelist.get(index)));
				transferObject.setDatasize(UtilsOfFile.getFileSize(realfilelist.get(index)));
				transferObject.setLocalpath(realfilelist.get(index));
				transferObject.setTasktype("upload");
				// 任务编号取当前毫秒数，间隔一秒添加以免重复，且不占住界面线程
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						try{
							// Each add runs after a delay of 1000 ms times (index + 1), so with
							// three files the adds run at 1 s, 2 s and 3 s, in list order. A
							// failed add only shows a toast and does not stop the later ones.
							TransferDatabase.add(context, transferObject);
						}catch(Exception exce){
							UtilsOfDebug.error(exce);
							AndroidUtils.showToast(context, "添加上传任务失败", 10);
						}
					}
				}, 1000L * (index + 1));
			}
			// The delayed runnables were posted to a Handler on the main looper, so they still run
			// after the activity finishes.
			finish();
		}
	}
}
