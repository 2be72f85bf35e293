/*
 * Runs file downloads and uploads on a two-thread pool and tracks each running transfer through a
 * shared list of progress events, which the pause and cancel methods act on. startTask marks the
 * TransferObject as running and submits a MyTask. Its onPreExecute stores status "ing". Its
 * doInBackground registers a MyProgressEvent and then calls either dodownload or KabalaUploader.
 * Its onPostExecute removes that event and stores "over" with the local path when the result is
 * non-empty. Failures store "error" and the exception message through TransferDatabase, and each
 * progress update writes byte counts and speed there too.
 */
package com.calrovik.kabala.android.transfer;

import android.content.Context;
import android.os.AsyncTask;

import com.calrovik.kabala.android.AndroidUtils;
import com.calrovik.kabala.api.pan.KSpace;
import com.calrovik.kabala.sdk.KSpacenode;
import com.calrovik.kabala.sdk.KSpaceversion;
import com.calrovik.kabala.streams.IProgressEvent;
import com.calrovik.kabala.streams.KabalaUploader;
import com.calrovik.kabala.streams.ProgressStream;
import com.calrovik.kabala.utils.UtilsOfDebug;
import com.calrovik.kabala.utils.UtilsOfFile;
import com.calrovik.kabala.utils.UtilsOfHttp;
import com.calrovik.kabala.utils.UtilsOfPath;
import com.calrovik.kabala.utils.UtilsOfStream;

import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TransferTask {
/**
 * Two fixed threads mean at most two transfers run at once; any further MyTask waits in the
 * executor's queue.
 */
static ExecutorService executor = Executors.newFixedThreadPool(2);

/**
 * The context is unused; idle means no event is registered, and events are added only by
 * doInBackground and removed by onPostExecute or cancelall.
 */
public static boolean isidle(Context context)
{
	
	return allprogressevents.isEmpty();

}
/**
 * One instance per running transfer; pause and cancel may be called from other threads while the
 * transfer thread reads the status through ispause and iscancel.
 */
public static class MyProgressEvent implements IProgressEvent{

	TransferObject transferObject = null;
	long time=0l;
	/**
	 * Byte position at makeStart, so speed counts only bytes moved in this run and not bytes
	 * resumed from an earlier partial file.
	 */
	long offset=0;
	long readbyte=0;
	 static final  String STATUS_RUN="run";
	 static final  String STATUS_PAUSE="pause";
	 static final  String STATUS_CANCEL="cancel";
	 /**
	  * Volatile so a pause or cancel written on another thread is seen by the thread running the
	  * transfer.
	  */
	 volatile String status=STATUS_RUN ;
	 Context context;
	public MyProgressEvent(Context context,TransferObject transferObject)
	{
		this.transferObject =  transferObject;
		this.context = context;
	}

	public void pause() {
		 status=STATUS_PAUSE  ;
	}




	public void cancel() {
		 status=STATUS_CANCEL ;
	}

	
	public TransferObject getTransferObject() {
		return transferObject;
	}

	@Override
	public void makeStart(long currentposition) {
		this.time = System.currentTimeMillis();
		this.status = STATUS_RUN;
		this.offset = currentposition ;
		this.readbyte=currentposition;
	}

	

	@Override
	public boolean ispause() {
		return status.equalsIgnoreCase(STATUS_PAUSE);
	}

	@Override
	public boolean iscancel() {
		return status.equalsIgnoreCase(STATUS_CANCEL);
	}

	@Override
	public void updateProgress(long readbyte) {
		this.readbyte=readbyte;
		System.out.println(this.readbyte + " / " + offset) ;
		// Elapsed time is truncated to whole seconds, so 1999 ms gives 1; under one second it is 0
		// and speed stays 0, which also avoids dividing by zero.
		long time2 = (System.currentTimeMillis() - time)/1000 ;
		System.out.println(time2) ;
		long  speed = 0 ;
		 if (time2 > 0)
		 {
			 // Example: offset 1000, readbyte 5000 and 2 elapsed seconds give (5000 - 1000) / 2 =
			 // 2000 bytes per second.
			 speed = (this.readbyte-offset) / time2 ;
             System.err.println("上传速度:"+UtilsOfFile.formatSize(speed, 2) )  ;
		 }
		 
	        ProgressObject po = new ProgressObject();
	        po.setDatasize(transferObject.getDatasize());
	        po.setTransferdatasize(readbyte);
	        po.setId(transferObject.getTaskid());
	        po.setSpeed(UtilsOfFile.formatSize(speed, 2)+"/s");
	        // A failed database write is logged and not rethrown, so it does not propagate out of
	        // updateProgress.
	        try {
				TransferDatabase.setProgress(context, transferObject.getTaskid(),po);
			} catch (Exception e) {
				UtilsOfDebug.error(e);
			}
	     
		
	}

}
/**
 * CopyOnWriteArrayList lets the stop and cancel methods iterate while worker threads add entries
 * at the same time.
 */
static List<IProgressEvent> allprogressevents=new CopyOnWriteArrayList<IProgressEvent>();
static class MyTask extends AsyncTask<String, Integer, String> {
	TransferObject data;
	Context context;
public MyTask(Context context,TransferObject data)
{
	this.context = context;
	this.data = data;
}
@Override
protected void onPreExecute() {
	// Runs on the UI thread before doInBackground; any exception while storing the "ing" status is
	// discarded and the task still proceeds.
	try {
		data.setStatus("ing");

		 TransferDatabase.set(context, data)  ;
	} catch (Exception e) {
	}
}

@Override
protected String doInBackground(String... params) {
	   try {

		   MyProgressEvent progress = new MyProgressEvent(context, data);

		   // Registered before the transfer starts, so stoptask and cancelall can find it by task
		   // id while it runs.
		   allprogressevents.add(progress);
		   
		   // Compared case-insensitively; any task type other than "download" is handled as an
		   // upload.
		   if (data.getTasktype().equalsIgnoreCase("download"))
		   {
		          return dodownload(data.getSpacepath() , data.getDatahash(),progress) ;
		   }
		   else
		   {

			  String abslocalpath = data.getLocalpath() ;
			  String datahash = UtilsOfFile.getFileDatahash(abslocalpath) ;
			   //上传
			   int result =  KabalaUploader.startUpload(data.getLocalpath(), datahash, data.getSpacepath() , progress) ;
			    // A pause or cancel result becomes an exception, so the catch block stores status
			    // "error" with that message and the method returns "".
			    if (  KabalaUploader.UPLOADRESULT_CANCEL == result )
			    {
			    	throw new Exception("取消上传");
			    }else if (  KabalaUploader.UPLOADRESULT_PAUSE == result )
			    {
			    	throw new Exception("暂停上传");
			    }
			    return data.getLocalpath();
		   }
		} catch (Exception e) {
			// If storing the error status fails, that exception leaves doInBackground; otherwise
			// the empty return tells onPostExecute not to mark the task finished.
			try {
				
				UtilsOfDebug.log("下载出错") ;
				data.setStatus("error");
				data.setMessage(e.getMessage());
			    TransferDatabase.set(context, data)  ;
			} catch (Exception e2) {
				throw e2;
			}
			UtilsOfDebug.error(e);
		}
	return "";
}

@Override
protected void onPostExecute(String result) {
   try {
	// Runs on the UI thread; only the first event whose task id matches case-insensitively is
	// removed.
	data.setRuntask(false);
	for (int i = 0; i < allprogressevents.size(); i++) {
		IProgressEvent event = allprogressevents.get(i);
		TransferObject obj = ((MyProgressEvent)event).getTransferObject() ;
		if (data.getTaskid().equalsIgnoreCase(obj.getTaskid()))
		{
			allprogressevents.remove(i) ;
			break;
		}
		
	}
	// A non-empty result is the downloaded file path or the uploaded source path; an empty result
	// leaves the status that doInBackground already wrote.
	if (result!=null && result.length()>0)
	{
		 
		data.setStatus("over");
		data.setMessage(null) ;
		data.setLocalpath(result);
		TransferDatabase.set(context, data)  ;
	}
	

} catch (Exception e) {
	UtilsOfDebug.error(e,result) ;
}

}

}
/**
 * Pauses only the first matching transfer; its event stays in the list until that task's
 * onPostExecute removes it, and the context is unused.
 */
public static void stoptask(Context context ,String taskid) {
	 
	for (int i = 0; i < allprogressevents.size(); i++) {
		 MyProgressEvent event = (MyProgressEvent) allprogressevents.get(i);
		 TransferObject obj = event.getTransferObject() ;
		 if (obj.getTaskid().equalsIgnoreCase(taskid))
		 {
			 allprogressevents.get(i).pause();
			 break;
		 }
	 }

}

/**
 * Pauses every registered transfer, then raises the pause-all event; any exception is logged and
 * not rethrown.
 */
public static void stopall(Context context) {
	if (allprogressevents == null
			|| allprogressevents.size() == 0) {
		return;
	}
	try {
		for (int i = 0; i < allprogressevents.size(); i++) {
			 allprogressevents.get(i).pause();
		}
		 
		
		TransferEvent.onTransferingPauseAll(context);
	} catch (Exception e) {
		UtilsOfDebug.error(e);
	}

}

/**
 * spaceapi does not filter anything: every transfer is paused, and unlike the other overload,
 * exceptions propagate to the caller.
 */
public static void stopall(Context context,String spaceapi ) {
	if (allprogressevents == null
			|| allprogressevents.size() == 0) {
		return;
	}
	 
		for (int i = 0; i < allprogressevents.size(); i++) {
			allprogressevents.get(i).pause();
		}
		 
		
		TransferEvent.onTransferingPauseAll(context);
	 

}


/**
 * Flags every event as cancelled and then empties the list, so the later onPostExecute calls of
 * those tasks find no event to remove.
 */
public static void cancelall(Context context) {
	if (allprogressevents == null
			|| allprogressevents.size() == 0) {
		return;
	}

	for (int i = 0; i < allprogressevents.size(); i++) {

		allprogressevents.get(i).cancel();

	}
	allprogressevents.clear();
	TransferDatabase.cleartransferinglogs(context);

}

public static void startTask(Context context,final TransferObject data) {
	  if (data == null) return ;

	  // The flag is cleared again in onPostExecute; a null data argument starts nothing.
	  data.setRuntask(true);
	new MyTask(context, data).executeOnExecutor(executor);
	
}

/**
 * Resolves the node, picks a version and asks for a download URL. It then streams the bytes into a
 * temporary file named by the data hash, appending so that an earlier partial download resumes.
 * After a size check, the temporary file is moved to the download directory under the node's name.
 */
public static String dodownload(String spacepath,String datahash,IProgressEvent event
) throws Exception
{
	ProgressStream in = null;
	FileOutputStream out = null;
	try {
			
			 
			KSpacenode kspacenode = KSpace.getnode(spacepath);
			if (!kspacenode.isFile()) {
			
				throw new Exception("该路径不是一个文件") ;
			}
		
			// Size comes from the version whose hash is downloaded (the first entry of getVersions
			// unless a hash matches), and the finished file is checked against this size.
			long totalsize = kspacenode.getVersions().get(0).getDatasize();
			 
			// A null or empty datahash falls back to the first version's hash.
			String thashdata = datahash != null && datahash.length()>0 ? datahash: kspacenode.getVersions().get(0).getDatahash();
			for (KSpaceversion version : kspacenode.getVersions()) {
				if (thashdata.equalsIgnoreCase(version.getDatahash())) {
					totalsize = version.getDatasize();
					break;
				}
			}
			// 得到下载链接
			Map map = KSpace.kaskdownload(spacepath, thashdata, 86400L, null, null, null);
			if (map == null) {
				throw new Exception("申请下载失败") ;
			}
			String localdir = AndroidUtils.getLocalDownloadDir() ;
			String localfile = localdir + "/" + UtilsOfPath.getName(spacepath);

			UtilsOfDebug.print("localfile=" + localfile);

			// Any earlier file with the same final name is removed before the download begins.
			if (UtilsOfFile.isFile(localfile)) {
				UtilsOfFile.deleteFile(localfile);
			}
			if (!UtilsOfFile.isDir(UtilsOfPath.getParentPath(localfile))) {
				UtilsOfFile.createDirs(UtilsOfPath.getParentPath(localfile));
			}

			// 临时文件以数据哈希命名，用于断点续传
			String remotefiletmp = localdir +"/"+thashdata  ;
			 // The temporary file decides the resume point: one larger than totalsize is deleted
			 // and the download restarts at 0; one of exactly totalsize is moved into place
			 // without any network request.
			 long filelength = UtilsOfFile.getFileSize(remotefiletmp) ;
			 if (filelength > totalsize)
			 {
				 UtilsOfFile.deleteFile(remotefiletmp) ;
				 filelength = 0 ;
			 }
			 if(filelength == totalsize){
				if (UtilsOfFile.isFile(remotefiletmp)) {
					UtilsOfFile.moveFile(remotefiletmp, localfile);
				}
				return localfile;
			}
			UtilsOfDebug.print("localfile=" + localfile);

			HashMap header = new HashMap() ;
			// Example: totalsize 1000 and a 400-byte temporary file send "Range: bytes=400-", so
			// only the remaining 600 bytes are requested.
			if (filelength > 0)
			{
				//需要断点续传
				header.put("Range", "bytes="+filelength+"-");
			}
			if (event != null) {
				// A negative length is clamped to 0 for the progress start position.
				event.makeStart(filelength < 0 ? 0 : filelength);
			}
			in = new ProgressStream(
					UtilsOfHttp.downloadStream((String) map.get("url"),header),totalsize,filelength, event);

			// Opened in append mode so the new bytes follow the part already on disk.
			out = new FileOutputStream(remotefiletmp,true);

			UtilsOfStream.CopyStream(in, out);

			UtilsOfStream.close(in);
			UtilsOfDebug.print("文件下载成功=" + localfile);

			// On a size mismatch the temporary file is left in place, so a later call resumes from
			// its current length.
			if (UtilsOfFile.getFileSize(remotefiletmp) != totalsize) {
				throw new Exception("文件下载失败:[" + UtilsOfFile.getFileSize(remotefiletmp) + "/" + totalsize + "]");
			}
			
			if (UtilsOfFile.isFile(localfile)) {
				UtilsOfFile.deleteFile(localfile);
			}
			UtilsOfFile.moveFile(remotefiletmp, localfile);
			 

			return localfile;
	} catch (Exception e) {
		UtilsOfDebug.error(e, spacepath);
		// Rethrown after logging; the finally block closes both streams on every path.
		throw e;
	} finally {
		UtilsOfStream.close(in);
		UtilsOfStream.close(out);
	}

}
 
 
 
 
}
