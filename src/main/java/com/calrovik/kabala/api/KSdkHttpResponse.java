/*
 * Parses a JSON response string into a map once, in the constructor, and reads "data", a message
 * and "code" from that map. A parse failure is logged and leaves the empty map, so every getter
 * then sees missing keys.
 */
package com.calrovik.kabala.api;

import com.calrovik.kabala.utils.UtilsOfDebug;
import com.calrovik.kabala.utils.UtilsOfJson;

import java.util.HashMap;
import java.util.Map;

public class KSdkHttpResponse {
	
	private Map respmap = new HashMap();

	public KSdkHttpResponse(String response) {
		try {
			UtilsOfDebug.print(response);
			respmap = UtilsOfJson.json2map(response);
		}catch(Exception ex) {
			UtilsOfDebug.error(ex);
		}
	}
	public Object getData() {
		return this.respmap.get("data");
	}
	/**
	 * A string "data" wins over "errtip", then "message"; a non-string value under "errtip" or
	 * "message" throws ClassCastException.
	 */
	public String getMessage() {
		String msg = "";
		if(this.respmap.get("data") instanceof String) {
			msg = (String) this.respmap.get("data");
		}else if(this.respmap.containsKey("errtip")) {
			msg = (String) this.respmap.get("errtip");
		}else if(this.respmap.containsKey("message")) {
			msg = (String) this.respmap.get("message");
		}
		return msg;
	}
	public long getCode() {
		// Casting Object to long unboxes a Long, so a missing "code" throws NullPointerException
		// and a value of another type throws ClassCastException.
		return (long) this.respmap.get("code");
	}
}
