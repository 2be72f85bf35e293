/*
 * Posts user and organization queries to the fixed relative path "/kabala" rather than a
 * space-derived URL. alluserorgs returns a list of maps, and getuserorg sends the uid under op
 * "getuiddata" and returns one map.
 */
package com.calrovik.kabala.api.pan;

import com.calrovik.kabala.api.KSdkHttp;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KUser {
	
	private static final String userapiurl = "/kabala";
	
	public static List<Map> alluserorgs() throws Exception{
		Map<String,Object> data = new HashMap<String,Object>();
		data.put("op","alluserorgs");
		return (List<Map>) KSdkHttp.doPost(userapiurl, data);
	}
	public static Map getuserorg(String uid) throws Exception{
		Map<String,Object> data = new HashMap<String,Object>();
		data.put("op","getuiddata");
		data.put("uid",uid);
		return (Map) KSdkHttp.doPost(userapiurl, data);
	}
}
