/*
 * Keeps the transfer task list in the k_transfer_logs table through DBManager and each task's
 * progress in the "kabala.transfer.progress" SharedPreferences file, announcing every change
 * through TransferEvent broadcasts. Rows are scoped to the current KSdk user id, and a task's
 * status is "wait", "error" or "over". add stores a "wait" row before starting the task through
 * TransferTask; set records later status changes and drops saved progress once a task is "over";
 * the clear and pause methods change rows in bulk.
 */
package com.calrovik.kabala.android.transfer;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.calrovik.kabala.android.AndroidUtils;
import com.calrovik.kabala.android.DBManager;
import com.calrovik.kabala.api.KSdk;
import com.calrovik.kabala.utils.UtilsOfDebug;
import com.calrovik.kabala.utils.UtilsOfPath;
import com.calrovik.kabala.utils.UtilsOfString;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TransferDatabase {
	
	/**
	 * 新增传输任务
	 */
	public static synchronized void add( Context ctx , TransferObject data ) throws Exception{
		
		String uid = KSdk.getSdkUid();
		
		if( uid == null || uid.length() == 0 ){
			
			AndroidUtils.showToast(ctx, "添加任务失败，请重新登陆", 10);
			
			return;
		}
		
		DBManager dbm = null;
		
		try{
			dbm = new DBManager(ctx);
			dbm.open();
			
			// A task is a duplicate when the same local and remote paths already have a row not
			// yet "over", so finished tasks can be added again.
			Cursor cursor = dbm.findRaw("select count(*) from k_transfer_logs where localpath = ? and spacepath = ? and status != ? ", 
					new String[]{ data.getLocalpath() , data.getSpacepath() , "over" });
			cursor.moveToFirst();
			
			long count = cursor.getLong(0);
			cursor.close();
			
			if( count > 0 ){
				
				UtilsOfDebug.log( "文件已存在传输任务中" );
				AndroidUtils.showToast(ctx, UtilsOfPath.getName( data.getSpacepath() ) + "已存在传输任务中", 10);
				return;
			}
			
			// The id is the current time in milliseconds, which is why the "id desc" ordering in
			// getall lists the newest tasks first.
			String taskid = String.valueOf( System.currentTimeMillis() );
			
			ContentValues cv = new ContentValues();
			cv.put("id", taskid );
			cv.put("userid", KSdk.getSdkUid() );
			cv.put("datahash", data.getDatahash() );
			cv.put("datasize", data.getDatasize() );
			cv.put("spacepath", data.getSpacepath() );
			cv.put("localpath", data.getLocalpath() );
			cv.put("type", data.getTasktype() );
			cv.put("status", "wait" );
			
			dbm.insert("k_transfer_logs", null, cv);
			dbm.close();
			
			// The object is filled in only after the row is stored, so TransferTask and the "add"
			// broadcast see the same id and "wait" status as the table.
			data.setTaskid(taskid);
			data.setStatus( "wait" );
			TransferTask.startTask( ctx , data );
			TransferEvent.onTransferingAdd( ctx , data);
			
		} catch (Exception e) {
			UtilsOfDebug.error(e);
			throw e;
		} finally{
			if( dbm != null ){
				dbm.close();
			}
		}
	}
	
	/**
	 * 读取所有传输任务
	 */
	public static List<TransferObject> getall( Context ctx ) throws Exception{
		
		List<TransferObject> list = new ArrayList<TransferObject>();
		DBManager dbm = null;
		
		try{
			dbm = new DBManager(ctx);
			dbm.open(); 
			
			String[] fields = new String[]{ "id", "userid" ,  "localpath" , "spacepath" , "datahash" , "datasize", "type" , "status" , "message" , };

			Cursor cursor = dbm.find( "k_transfer_logs", new String[]{ "userid" }, new String[]{ KSdk.getSdkUid() } , fields , "id desc" , "0");

			if( cursor != null && cursor.getCount() > 0 ){
				do{
					TransferObject obj = new TransferObject();
					obj.setTaskid( cursor.getString(0) );
					obj.setUserId( cursor.getString(1) );
					obj.setLocalpath( cursor.getString(2) );
					obj.setSpacepath( cursor.getString(3)  );
					obj.setDatahash( cursor.getString(4) );
					// A size that UtilsOfString.toLong cannot parse becomes -1.
					obj.setDatasize( UtilsOfString.toLong( cursor.getString(5) , -1L));
					obj.setTasktype( cursor.getString(6) );
					obj.setStatus( cursor.getString(7) );
					obj.setMessage( cursor.getString(8) );
					list.add( obj );
				}while(cursor.moveToNext());
			}
			if( cursor != null ){
				cursor.close();
			}
			
			dbm.close();
			
		}catch(Exception e){
			// Errors are logged and swallowed, so callers get the rows read before the failure,
			// possibly an empty list.
			UtilsOfDebug.error(e);
		} finally{
			if( dbm != null ){
				dbm.close();
			}
		}
		
		return list;
	}
	

	/**
	 * 从传输列表中移除指定任务
	 * @param isOver 任务状态是否为已完成
	 */
	public static void cleartasklog( Context ctx , String taskid , boolean isOver ){

		DBManager dbm = null;

		try{
			dbm = new DBManager(ctx);
			dbm.open();
			// Deletes by id alone, without the user filter the bulk methods use; isOver only
			// chooses which list's broadcast is sent.
			dbm.delete("k_transfer_logs", "id", taskid );
			
			if( isOver ){
				TransferEvent.onTransfedClear(ctx, taskid);
			}else{
				TransferEvent.onTransferingCancel(ctx, taskid);
			}
			
		} catch (Exception e) {
			UtilsOfDebug.error(e);
		} finally{
			if( dbm != null ){
				dbm.close();
			}
		}
	}
	
	/**
	 * 从传输列表中移除所有已完成任务
	 */
	public static void clearoverlogs( Context ctx ){
		
		DBManager dbm = null;
		
		try{
			dbm = new DBManager(ctx);
			dbm.open();
			// Only the current user's finished rows are removed; the "removeall" broadcast follows
			// even when no row matched.
			dbm.executeSql("delete from k_transfer_logs where userid = ?  and status = ? ",
					new String[]{ KSdk.getSdkUid() , "over" });
			
			TransferEvent.onTransfedClearAll(ctx);
		} catch (Exception e) {
			UtilsOfDebug.error(e);
		} finally{
			if( dbm != null ){
				dbm.close();
			}
		}
	}
	
	/**
	 * 从传输列表中移除所有未完成任务
	 */
	public static void cleartransferinglogs( Context ctx ){
		
		DBManager dbm = null;
		
		try{
			dbm = new DBManager(ctx);
			dbm.open();
			dbm.executeSql("delete from k_transfer_logs where userid = ?  and status != ? ",
					new String[]{ KSdk.getSdkUid() , "over" });
			
			TransferEvent.onTransferingCancelAll( ctx );
		} catch (Exception e) {
			UtilsOfDebug.error(e);
		} finally{
			if( dbm != null ){
				dbm.close();
			}
		}
	}
	
	
	
	/**
	 * 暂停所有任务
	 */
	public static void pauseall( Context ctx ){
	
		DBManager dbm = null;
		
		
		try{
			dbm = new DBManager(ctx);
			dbm.open();
			// Pausing is recorded by putting every unfinished row of the user back to "wait",
			// including rows marked "error".
			dbm.executeSql("update  k_transfer_logs set status = ? where status !=? and userid = ? ",
					new Object[]{ "wait" , "over" , KSdk.getSdkUid() } );

			TransferEvent.onTransferingPauseAll( ctx );
		} catch (Exception e) {
			UtilsOfDebug.error(e);
		} finally{
			if( dbm != null ){
				dbm.close();
			}
		}
		
	}
	
	/**
	 * 更新任务
	 */
	public static void set( Context ctx , TransferObject log ){
		
		DBManager dbm = null;

		try{
			dbm = new DBManager(ctx);
			dbm.open();
			dbm.executeSql("update k_transfer_logs set status = ? , message = ? , localpath = ? where id = ? ",
					new Object[]{  log.getStatus() , log.getMessage() , log.getLocalpath() , log.getTaskid() } );
			
			// The status is compared ignoring case; statuses other than "over" and "error" are
			// only written to the table.
			if( log.getStatus().equalsIgnoreCase( "over" ) ){
				
				// A finished task no longer needs its progress entry, so it is removed before the
				// "ok" broadcast.
				setProgress( ctx , log.getTaskid() , null );
				TransferEvent.onTransferingOk( ctx , log );
			
			}else if( log.getStatus().equalsIgnoreCase( "error" ) ){
				
				TransferEvent.onTransferingError(ctx, log);
			}
			
		} catch (Exception e) {
			UtilsOfDebug.error(e);
		} finally{
			dbm.close();
		}
	}

	
	/**
	 * 保存进度，进度为空时移除
	 */
	public static void setProgress( Context ctx ,  String taskid , ProgressObject po ) throws Exception {

		SharedPreferences sp = ctx.getSharedPreferences("kabala.transfer.progress", Context.MODE_PRIVATE );
		
		SharedPreferences.Editor edit = sp.edit();
		// A null ProgressObject removes the entry and sends nothing; otherwise the JSON is stored
		// and the "progress" broadcast goes out before commit writes the file.
		if( po == null ){
			edit.remove( taskid );	
		}else{
			edit.putString( taskid , po.toJSON() );
			TransferEvent.onTransfering( ctx , po );
		}

		edit.commit();
	}
	

	
	/**
	 * 获取进度
	 */
	public static ProgressObject getProgress( Context ctx , String taskid  ){

		SharedPreferences sp = ctx.getSharedPreferences("kabala.transfer.progress", Context.MODE_PRIVATE );
		
		// A task with no stored entry yields a ProgressObject built from the empty default.
		String json = sp.getString( taskid , "");
		return new ProgressObject( taskid , json );
	}
	
	/**
	 * 获取所有进度
	 */
	public static List<ProgressObject> listProgressSize( Context ctx ){

		SharedPreferences sp = ctx.getSharedPreferences("kabala.transfer.progress", Context.MODE_PRIVATE );
		
		Map<String, ?> all = sp.getAll();
		
		// Returns null rather than an empty list when nothing is stored, so callers must check for
		// null.
		if( all == null || all.size() == 0 ){
			return null;
		}
	
		Iterator<? extends Map.Entry<String, ?>> iterator = all.entrySet().iterator();
		
		List<ProgressObject> list = new ArrayList<ProgressObject>();
		
		while( iterator.hasNext() ){
			
			Map.Entry<String, ?> next = iterator.next();
			
			String key = next.getKey();
			// The cast holds because setProgress only stores strings in this file.
			String val = (String) next.getValue();
			
			ProgressObject po = new ProgressObject( key , val );
			list.add( po );
		}
		
		return list;
	}
}
