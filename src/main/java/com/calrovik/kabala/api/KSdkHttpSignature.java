package com.calrovik.kabala.api;

import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs a call: Base64 of HMAC-SHA1, keyed by the access key secret, over the method, the GMT date
 * and the canonicalized resource, each on its own line.
 */
public class KSdkHttpSignature {

	public static String long2gmt(long millis) {
		SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		return format.format(new Date(millis));
	}

	/**
	 * The path, then the parameters sorted by name as name=value joined by "&"; empty values are
	 * left out, as UtilsOfHttp leaves them out of the request.
	 */
	public static String getCanonicalizedResource(String path, Map params) {
		StringBuffer sb = new StringBuffer(path);
		if (params == null) {
			return sb.toString();
		}
		TreeMap sorted = new TreeMap(params);
		String separator = "?";
		for (Iterator it = sorted.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			if (entry.getValue() == null || String.valueOf(entry.getValue()).length() == 0) {
				continue;
			}
			sb.append(separator).append(entry.getKey()).append("=").append(entry.getValue());
			separator = "&";
		}
		return sb.toString();
	}

	public static String getSignature(String secret, String method, String gmtdate, String resource) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(secret.getBytes("UTF-8"), "HmacSHA1"));
		byte[] sign = mac.doFinal((method + "\n" + gmtdate + "\n" + resource).getBytes("UTF-8"));
		return Base64.getEncoder().encodeToString(sign);
	}
}
