/*
 * Turns transfer changes into broadcasts limited to this app's package by setPackage. Two actions
 * are used: ".transfering" for the active list, with op values progress, add, ok, error, cancel,
 * cancelall and pauseall, and ".transfed" for the finished list, with ok, remove and removeall.
 * Depending on op, the "data" extra holds a TransferObject, a ProgressObject or a bare task id
 * string, and the bulk ops carry none.
 */
package com.calrovik.kabala.android.transfer;

import android.content.Context;
import android.content.Intent;

import com.calrovik.kabala.utils.UtilsOfDebug;

public class TransferEvent {

	/*
	 * 传输中的事件*/
	public static void onTransfering( Context ctx , ProgressObject data ){
		
		Intent intent = new Intent();
		intent.setAction( "com.calrovik.kabala.broadcast.transfering" );
		intent.putExtra("op", "progress");
		intent.putExtra("data", data );
		intent.setPackage( ctx.getPackageName() );
		ctx.sendBroadcast( intent );
	}
	
	/**
	 * A completion is sent on both actions, so listeners of the active list and of the finished
	 * list each receive "ok" with the same TransferObject.
	 */
	public static void onTransferingOk( Context ctx , TransferObject data ){
		
		Intent intent = new Intent();
		intent.setAction( "com.calrovik.kabala.broadcast.transfering" );
		intent.putExtra("op", "ok");
		intent.putExtra("data", data );
		intent.setPackage( ctx.getPackageName() );
		ctx.sendBroadcast( intent );


		UtilsOfDebug.log( "onTransferingOk local = " + data.getLocalpath() );

		Intent intentOk = new Intent();
		intentOk.setAction( "com.calrovik.kabala.broadcast.transfed" );
		intentOk.putExtra("op", "ok");
		intentOk.putExtra("data", data );
		intentOk.setPackage( ctx.getPackageName() );
		ctx.sendBroadcast( intentOk );
	}
	
	
	public static void onTransferingError( Context ctx , TransferObject data ){
		
		Intent intent = new Intent();
		intent.setAction( "com.calrovik.kabala.broadcast.transfering" );
		intent.putExtra("op", "error");
		intent.putExtra("data", data );
		intent.setPackage( ctx.getPackageName() );
		ctx.sendBroadcast( intent );
	}

	
	public static void onTransferingAdd( Context ctx , TransferObject data ){
		
		
		UtilsOfDebug.log( "onTransferingAdd add " + data.getLocalpath() );
		
		Intent intent = new Intent();
		intent.setAction( "com.calrovik.kabala.broadcast.transfering" );
		intent.putExtra("op", "add");
		intent.putExtra("data", data );
		intent.setPackage( ctx.getPackageName() );
		ctx.sendBroadcast( intent );
	}
	
	/**
	 * Here "data" is only the task id string, not a TransferObject, so receivers must read it as a
	 * string.
	 */
	public static void onTransferingCancel( Context ctx , String taskid ){

		Intent intent = new Intent();
		intent.setAction( "com.calrovik.kabala.broadcast.transfering" );
		intent.putExtra("op", "cancel");
		intent.putExtra("data", taskid );
		intent.setPackage( ctx.getPackageName() );
		ctx.sendBroadcast( intent );
	}
	
	/**
	 * Sent without a "data" extra; TransferDatabase sends it after deleting every unfinished row
	 * of the current user.
	 */
	public static void onTransferingCancelAll( Context ctx ){

		Intent intent = new Intent();
		intent.setAction( "com.calrovik.kabala.broadcast.transfering" );
		intent.putExtra("op", "cancelall");
		intent.setPackage( ctx.getPackageName() );
		ctx.sendBroadcast( intent );
	}
	
	/**
	 * Sent without data after pauseall has reset the user's unfinished rows to "wait".
	 */
	public static void onTransferingPauseAll( Context ctx ){

		Intent intent = new Intent();
		intent.setAction( "com.calrovik.kabala.broadcast.transfering" );
		intent.putExtra("op", "pauseall");
		intent.setPackage( ctx.getPackageName() );
		ctx.sendBroadcast( intent );
	}
	
	
	/*
	 * 完成后的相关事件*/
	public static void onTransfedClear( Context ctx , String taskid ){
		
		UtilsOfDebug.log( "onTransfedClear=" + taskid );
		Intent intent = new Intent();
		intent.setAction( "com.calrovik.kabala.broadcast.transfed" );
		intent.putExtra("op", "remove");
		intent.putExtra("data", taskid );
		intent.setPackage( ctx.getPackageName() );
		ctx.sendBroadcast( intent );
	}
	
	public static void onTransfedClearAll( Context ctx ){
		
		Intent intent = new Intent();
		intent.setAction( "com.calrovik.kabala.broadcast.transfed" );
		intent.putExtra("op", "removeall");
		intent.setPackage( ctx.getPackageName() );
		ctx.sendBroadcast( intent );
	}


}
