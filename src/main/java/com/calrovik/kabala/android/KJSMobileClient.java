/*
 * Bridge object exposed to WebView JavaScript. Each @JavascriptInterface method turns a page call
 * into native work: login, logout, download and upload queueing, opening or sharing files,
 * clearing caches and opening new pages. Synchronous results return as JSON built by
 * JavascriptData with a code, a message and data. kabalamobile_callback instead pushes a reply
 * into a page function of the same name. Session and settings live in AndroidUtils key-value
 * storage, notably "kabala.session", which login writes and destory empties. kabalamobile_invoke
 * dispatches string ops case-insensitively, and an unknown op returns an untouched JavascriptData.
 */
package com.calrovik.kabala.android;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.hb.dialog.dialog.LoadingDialog;
import com.calrovik.kabala.android.transfer.TransferAllActivity;
import com.calrovik.kabala.android.transfer.TransferDatabase;
import com.calrovik.kabala.android.transfer.TransferObject;
import com.calrovik.kabala.android.transfer.TransferTask;
import com.calrovik.kabala.api.KAccesskey;
import com.calrovik.kabala.api.KSdk;
import com.calrovik.kabala.api.pan.KSpace;
import com.calrovik.kabala.sdk.KSpacenode;
import com.calrovik.kabala.utils.UtilsOfDebug;
import com.calrovik.kabala.utils.UtilsOfFile;
import com.calrovik.kabala.utils.UtilsOfJson;
import com.calrovik.kabala.utils.UtilsOfPath;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KJSMobileClient {
	/**
	 * Used for toasts, storage and starting activities. The sharefilelink op casts it to Activity,
	 * so that op needs an Activity context.
	 */
	private Context context;
	/**
	 * Created by each openfile call and dismissed by the worker thread that call starts.
	 */
	private LoadingDialog loadingDialog = null;
	public KJSMobileClient(Context context) {
		this.context = context;
	}
	/**
	 * Wraps the reply as {"op": op, "data": data} and runs it as the argument of the page's
	 * kabalamobile_callback function. A failure is only logged, so the page gets no reply.
	 */
	public static void kabalamobile_callback(WebView webView, String op, Map data){
		try{
			Map map = new HashMap();
			map.put("op", op);
			map.put("data", data);
			webView.loadUrl("javascript:kabalamobile_callback(" + UtilsOfJson.map2json(map) + ")");
		}catch(Exception exce){
			Log.e("kabalamobile_callback", exce.getMessage());
		}
	}
	@JavascriptInterface
	public void alert(String message){
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
	/** 登录接口 **/
	@JavascriptInterface
	public String loginbypassword(String endpoint, String https, String username, String password, String domaincode){
		// This default endpoint is used when the page passes a null or empty endpoint.
		String endpointtemp = "https://www.cloudservice.example";
		if (endpoint != null && endpoint.length() != 0){
			endpointtemp = endpoint;
		}
		if(!endpointtemp.startsWith("http")){
			if(https.equals("true")){
				endpointtemp = "https://" + endpoint;
			}else{
				endpointtemp = "http://" + endpoint;
			}
		}
		JavascriptData javascriptData = new JavascriptData();
		try{
			// On success the access key map goes back to the page. It is also saved as JSON under
			// kabala.session, with the login time in milliseconds under kabala.sestime. Any
			// exception becomes code 500 with the exception's message.
			Map accesskey = KAccesskey.loginbypassword(endpointtemp, username, password, domaincode);
			javascriptData.setData(accesskey);
			AndroidUtils.setKeyValue(context, "kabala.session", UtilsOfJson.map2json(accesskey));
			AndroidUtils.setKeyValue(context, "kabala.sestime", String.valueOf(System.currentTimeMillis()));
		}catch(Exception exce){
			javascriptData.setCode(500);
			javascriptData.setMessage(exce.getMessage());
		}
        return javascriptData.toJSON();
    }
	/** 退出账号 **/
	@JavascriptInterface
	public void destory(){
		// Emptying the saved session logs the user out. CLEAR_TOP removes activities above an
		// existing LoginActivity in the task.
		AndroidUtils.setKeyValue(context, "kabala.session", "");
		Intent intent = new Intent();
		intent.setClass(context, LoginActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}
	/** 交互本地后台APP **/
	@JavascriptInterface
	public void sendlocalservice(String op, String paramjson) {
		// The op and the raw JSON are forwarded unchanged to MyLocalService as intent extras.
		Intent intent = new Intent();
		intent.setClass(context, MyLocalService.class);
		intent.putExtra("op", op);
		intent.putExtra("paramjson", paramjson);
		context.startService(intent);
	}
	/** 下载文件到本地 **/
	@JavascriptInterface
	public void downloadfile(String spacepathjsonarray, String datahash) {
		// The argument is a JSON array of cloud paths. A null or empty list returns before the
		// transfer screen opens.
		List spacepaths = UtilsOfJson.json2list(spacepathjsonarray);
		if(spacepaths == null || spacepaths.size() == 0) {
			return;
		}
		
		Intent intent = new Intent(context, TransferAllActivity.class);
		context.startActivity(intent);
		for (int index = 0; index < spacepaths.size(); index++) {
			long datasize = -1;
			try {
				// Each path is looked up on the server. A missing node, a missing version or a
				// lookup error returns from the whole method, so the paths after it are not
				// queued.
				KSpacenode spacenode = KSpace.getnode(String.valueOf(spacepaths.get(index)));
				if (spacenode == null) {
					this.alert("文件不存在");
					return;
				}
				// Without a hash, the first version supplies both the size and the hash. With a
				// hash, the version whose hash matches it, ignoring case, supplies the size, and
				// the given hash is kept.
				if (datahash == null || datahash.length() == 0) {
					datasize = spacenode.getVersions().get(0).getDatasize();
					datahash = spacenode.getVersions().get(0).getDatahash();
				} else {
					for (int indexdatahash = 0; indexdatahash < spacenode.getVersions().size(); indexdatahash++) {
						if (datahash.equalsIgnoreCase(spacenode.getVersions().get(indexdatahash).getDatahash())) {
							datasize = spacenode.getVersions().get(indexdatahash).getDatasize();
						}
					}
				}
				// datasize stays -1 when no version matched the given hash.
				if (datasize < 0) {
					this.alert("文件不存在");
					return;
				}
			}catch (Exception e) {
				this.alert("获取文件异常:" + e.getMessage());
				return;
			}
			UtilsOfDebug.log("downloadfile=" + spacepathjsonarray);
			TransferObject transferObject = new TransferObject();
			transferObject.setDatahash(datahash);
			transferObject.setSpacepath(String.valueOf(spacepaths.get(index)));
			transferObject.setDatasize(datasize);
			// The local target is the download directory plus the cloud file name, e.g.
			// "/docs/a.pdf" is saved as "a.pdf" inside that directory.
			transferObject.setLocalpath(AndroidUtils.getLocalDownloadDir() + "/" + UtilsOfPath.getName(String.valueOf(spacepaths.get(index))));
			transferObject.setTasktype("download");
			try {
				TransferDatabase.add(context, transferObject);
			} catch (Exception e) {
				UtilsOfDebug.error(e);
				this.alert("添加下载任务失败");
			}
			// After the reset, every later path falls back to its own first version instead of
			// reusing this path's hash.
			datahash = "";//由于指定了版本，所以这里需要
		}
	}
	@JavascriptInterface
	public void openfile(final String filepath, final String datahash, final String action) {
		// The dialog stays up until the worker thread has finished the download or reported an
		// error.
		loadingDialog = new LoadingDialog(context);
		loadingDialog.setMessage("正在加载文件...");
		loadingDialog.setCancelable(true);
		loadingDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try{
					// dodownload returns the local path of the fetched file. The "share" action
					// sends the file as ACTION_SEND with a content URI from the app's FileProvider
					// authority. Any other action opens the file through the app's own
					// FileProvider.open.
					String localfilepath = TransferTask.dodownload(filepath, datahash, null);
					if(action.equalsIgnoreCase("share")){
						Intent shareIntent = new Intent(Intent.ACTION_SEND);
						if(AndroidUtils.isImageFile(localfilepath)) {
							shareIntent.setType("image/*");
						}else{
							shareIntent.setType("*/*");
						}
						File file = new File(localfilepath);
						Uri uri = android.support.v4.content.FileProvider.getUriForFile(context, "com.calrovik.kabala.android.fileprovider", file);
						shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
						context.startActivity(shareIntent);
					}else{
						FileProvider.open(context, localfilepath);
					}
				}catch(Exception e){
					// Looper.prepare gives this worker thread a message queue, which showing a
					// toast from it requires.
					Looper.prepare();
					loadingDialog.dismiss();
					String error = e.getMessage();
					// A message containing ENOSPC means the device has no storage left, so a
					// readable message is shown instead.
					if(error.contains("ENOSPC")){
						error = "设备空间不足，无法分享文件";
					}
					AndroidUtils.showToast(context, error, 30);
					// The looper shows the toast, then ends so the thread can finish.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							Looper.myLooper().quitSafely();
						}
					}, 3500);
					Looper.loop();
				}
				// This line is reached after success and also after the error looper quits, so on
				// the error path dismiss runs twice.
				loadingDialog.dismiss();
			}
		}).start();
	}
	/** 上传文件到云端 **/
	@JavascriptInterface
	public void startupload(String dirspacepath) {
		// An empty directory stops here with an alert. Otherwise FileChooseActivity receives the
		// cloud directory as the "dirpath" extra.
		if(dirspacepath == null || dirspacepath.length() == 0){
			this.alert("请选择上传目录");
			return;
		}
		Intent intent = new Intent();
		intent.setClass(context, FileChooseActivity.class);
		intent.putExtra("dirpath", dirspacepath);
		context.startActivity(intent);
	}
	/** 清除客户端缓存 **/
	@JavascriptInterface
	public void clearclientcache() {
		// Each of the four deletions has its own try, so a failure in one still lets the rest run.
		// They clear the JVM temp dir, the app temp dir, TransferDatabase.clearoverlogs, and then
		// the download dir.
		try{
			UtilsOfFile.deleteDirAll(System.getProperty("java.io.tmpdir"));
		}catch(Exception e){
			UtilsOfDebug.error(e);
		}
		try{
			UtilsOfFile.deleteDirAll(AndroidUtils.getLocalTempDir());
		}catch(Exception e){
			UtilsOfDebug.error(e);
		}
		try{
			TransferDatabase.clearoverlogs(context);
		}catch(Exception e){
			UtilsOfDebug.error(e);
		}
		try{
			UtilsOfFile.deleteDirAll(AndroidUtils.getLocalDownloadDir());
		}catch(Exception e){
			UtilsOfDebug.error(e);
		}
	}
	/** 分享文件链接 **/
	private String filelink;
	/**
	 * Each share outcome shows a toast. When the error text says the platform cannot share plain
	 * text, the link goes through shareQQ and is also copied to the clipboard.
	 */
	private UMShareListener shareListener = new UMShareListener(){
		@Override
		public void onResult(SHARE_MEDIA platform) {
			Toast.makeText(context,"成功了",Toast.LENGTH_LONG).show();
		}
		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			if(t.toString().contains("该平台不支持纯文本分享")){
				shareQQ(context, filelink);
				ClipboardManager clipboardManager = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
				clipboardManager.setText(filelink);
			}else {
				Toast.makeText(context, "失败" + t.getMessage(), Toast.LENGTH_LONG).show();
			}
		}
		@Override
		public void onCancel(SHARE_MEDIA platform) {
			Toast.makeText(context,"取消了",Toast.LENGTH_LONG).show();
		}
		@Override
		public void onStart(SHARE_MEDIA arg0) {}
	};
    /**
     * Sends the text as an explicit ACTION_SEND to a fixed package and activity. NEW_TASK allows
     * the start from a non-Activity context. If that package is absent, only a toast appears.
     */
    public static void shareQQ(Context context, String text) {
        if (isQQClientAvailable(context)) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
            intent.putExtra(Intent.EXTRA_TEXT, text);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ComponentName comp = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
            intent.setComponent(comp);
            context.startActivity(intent);
        } else {
            Toast.makeText(context,"您需要安装QQ客户端",Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Scans every installed package for an exact package-name match. A null package list counts as
     * not installed.
     */
    public static boolean isQQClientAvailable(Context context) {
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if(pn.equals("com.tencent.mobileqq")){
                    return true;
                }
            }
        }
        return false;
    }
	@JavascriptInterface
	public String kabalamobile_invoke(String op, String paramjson) {
		Map javascriptparam = new HashMap();
		try{
			javascriptparam = UtilsOfJson.json2map(paramjson);
		}catch(Exception exce){
			// 解析失败时使用空参数
		}
		JavascriptData javascriptData = new JavascriptData();
		try{
			// setcfg and getcfg give the page direct write and read access to AndroidUtils
			// key-value storage. getcfg replies with {"value": stored value}.
			if(op.equalsIgnoreCase("setcfg")){
				String key = (String) javascriptparam.get("key");
				String value = (String) javascriptparam.get("value");
				AndroidUtils.setKeyValue(context, key, value);
			}else if(op.equalsIgnoreCase("getcfg")){
				String key = (String) javascriptparam.get("key");
				Log.i("key", key);
				Map segments = new HashMap<String, String>();
				segments.put("value", AndroidUtils.getKeyValue(context, key));
				javascriptData.setData(segments);
			}else if(op.equalsIgnoreCase("session")){
				String sessionjson = null;
				// A non-empty session JSON is saved under kabala.session and installed in KSdk
				// with the endpoint taken from that map. In every case the reply carries KSdk's
				// current access key.
				if(javascriptparam != null && javascriptparam.containsKey("session")){
					sessionjson = (String) javascriptparam.get("session");
				}
				if(sessionjson != null && sessionjson.length() > 0){
					Map session = UtilsOfJson.json2map(sessionjson);
					AndroidUtils.setKeyValue(context, "kabala.session", sessionjson);
					KSdk.setSdkSession(KAccesskey.getAccessEndpoint(session), session);
				}
				Map sessionmap = KSdk.getSdkAccessKey();
				javascriptData.setData(sessionmap);
			}else if(op.equalsIgnoreCase("redirect")){
				String url = (String) javascriptparam.get("url");
				// URLs without an http prefix that are not local files get the access endpoint
				// prepended, e.g. "/pan/x.html" becomes the endpoint plus "/pan/x.html".
				if(!url.startsWith("http") && !UtilsOfFile.isFile(url)){
					url = KSdk.getAccessEndpoint() + url;
				}
				// redirect reuses WebPageActivity through CLEAR_TOP, while newpage pushes a
				// ReturnPageActivity on top of the current page.
				Intent intent = new Intent();
				intent.putExtra("url", url);
				intent.setClass(context, WebPageActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intent);
			}else if(op.equalsIgnoreCase("newpage")){
				String url = (String) javascriptparam.get("url");
				if(!url.startsWith("http") && !UtilsOfFile.isFile(url)){
					url = KSdk.getAccessEndpoint() + url;
				}
				Intent intent = new Intent(context,ReturnPageActivity.class);
				intent.putExtra("url", url);
				String title = (String) javascriptparam.get("title");
				intent.putExtra("title", title);
				// Concatenating with "" turns the value into text: a missing value becomes "null"
				// and a boolean becomes "true" or "false".
				String showmore = javascriptparam.get("showmore") + "";
				intent.putExtra("showmore", showmore);
				String param = (String) javascriptparam.get("param");
				intent.putExtra("param", param);
				context.startActivity(intent);
			}else if(op.equalsIgnoreCase("newlocalpage")){
				String url = (String) javascriptparam.get("url");
				url = "http://www.vendor.example/kabala/2020/pages/yisi_phone.html";
				Intent intent = new Intent(context,ReturnPageActivity.class);
				intent.putExtra("url", url);
				String title = (String) javascriptparam.get("title");
				intent.putExtra("title", title);
				String showmore = javascriptparam.get("showmore") + "";
				intent.putExtra("showmore", showmore);
				String param = (String) javascriptparam.get("param");
				intent.putExtra("param", param);
				context.startActivity(intent);
			}else if(op.equalsIgnoreCase("download")){
				String spacepath = (String) javascriptparam.get("filepath");
				String datahash = (String) javascriptparam.get("datahash");
				String openfile = (String) javascriptparam.get("openfile");
				boolean isopenfile = false;
				// Only the string "true", in any case, makes the task open the file after
				// downloading. MyDownloadTask receives the path and the hash as its two arguments.
				if("true".equalsIgnoreCase(openfile)){
					isopenfile = true;
				}
				new MyDownloadTask(context, isopenfile).execute(spacepath, datahash);
			}else if(op.equalsIgnoreCase("sharefilelink")){
				// Kept in the field so the share listener can reuse the link in onError.
				filelink = (String)javascriptparam.get("filelink");
				new ShareAction((Activity)context).withText(filelink)
						.setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.DINGTALK)
						.setCallback(shareListener).open();
			}else if(op.equalsIgnoreCase("sharetome")){
				try{
					/* 关闭目录选择界面 */
					DirChooseActivity.instance.finish();
					String remotePath = (String) javascriptparam.get("dirpath");
					// These local paths were saved as JSON by the receiving activities. Each path
					// becomes an upload to remotePath plus its file name.
					List localfilelist = UtilsOfJson.json2list(AndroidUtils.getKeyValue(context, "sharetome_transferingpath"));
					Intent intent = new Intent(context, TransferAllActivity.class);
					context.startActivity(intent);
					for(int index = 0; index < localfilelist.size(); index++){
						TransferObject transferObject = new TransferObject();
						transferObject.setSpacepath(remotePath + "/" + UtilsOfPath.getName(String.valueOf(localfilelist.get(index))));
						transferObject.setDatasize(UtilsOfFile.getFileSize(String.valueOf(localfilelist.get(index))));
						transferObject.setLocalpath(String.valueOf(localfilelist.get(index)));
						transferObject.setTasktype("upload");
						try{
							// A one-second sleep before each add spaces the tasks apart and blocks
							// the calling thread, so three files take about three seconds.
							Thread.sleep(1000);
							TransferDatabase.add(context, transferObject);
						}catch(Exception exce){
							UtilsOfDebug.error(exce);
							AndroidUtils.showToast(context, "添加上传任务失败", 10);
						}
					}
				}catch(Exception exce){
					UtilsOfDebug.error(exce);
					javascriptData.setCode(-1);
					javascriptData.setMessage(exce.getMessage());
				}
			}else if(op.equalsIgnoreCase("transferfilelist")){
				Intent intent = new Intent(context, TransferAllActivity.class);
				context.startActivity(intent);
			}
		}catch(Exception exce){
			UtilsOfDebug.error(exce);
			javascriptData.setCode(-1);
			javascriptData.setMessage(exce.getMessage());
		}
        return javascriptData.toJSON();
    }
}
