/*
 * Serializable record of one transfer task, mirroring a k_transfer_logs row and passed between
 * TransferDatabase, TransferTask and broadcast Intents as an extra.
 */
package com.calrovik.kabala.android.transfer;

import java.io.Serializable;

public class TransferObject implements Serializable{

	/**
	 * Fixed so an instance serialized into an Intent extra still matches this class after
	 * compatible edits.
	 */
	private static final long serialVersionUID = -5053412967314724078L;
	
	private String taskid;
	
	private String userid;
	
	private String datahash;
	
	/**
	 * Set to -1 by getall when the stored size cannot be parsed.
	 */
	private long datasize;
	
	private String tasktype;
	
	private String localpath;
	
	private String spacepath;
	
	/**
	 * Holds "wait", "error" or "over" in the shown code; TransferDatabase compares "over" exactly
	 * in SQL but ignoring case in set.
	 */
	private String status;
	
	private String message;
	
	private boolean runtask;
	

	public String getTaskid() {
		return taskid;
	}

	public void setTaskid( String taskid ) {
		this.taskid = taskid;
	}
	
	public String getUserId(){
		return userid;
	}
	
	public void setUserId( String userid ){
		this.userid = userid;
	}

	public String getTasktype() {
		return tasktype;
	}

	public void setTasktype(String tasktype) {
		this.tasktype = tasktype;
	}

	public String getLocalpath() {
		return localpath;
	}

	public void setLocalpath( String localpath ) {
		this.localpath = localpath;
	}

	public String getSpacepath() {
		return spacepath;
	}

	public void setSpacepath( String spacepath ) {
		this.spacepath = spacepath;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus( String status ) {
		this.status = status;
	}

	public String getDatahash() {
		return datahash;
	}

	public void setDatahash( String datahash ) {
		this.datahash = datahash;
	}

	public long getDatasize() {
		return datasize;
	}

	public void setDatasize( long datasize ) {
		this.datasize = datasize;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage( String message ) {
		this.message = message;
	}

	public boolean isRuntask() {
		return runtask;
	}

	public void setRuntask( boolean runtask ) {
		this.runtask = runtask;
	}

	
}
