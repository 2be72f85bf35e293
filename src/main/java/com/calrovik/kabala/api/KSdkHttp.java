/*
 * Posts form parameters to the SDK server and unwraps the response envelope, optionally signing
 * the request with the session access key. Relative URLs get the session server prefixed. A signed
 * request computes a signature over the URL path and parameters with the access-key secret and
 * sends authorization and date headers. A non-zero response code becomes an exception; otherwise
 * the data part is returned.
 */
package com.calrovik.kabala.api;

import com.calrovik.kabala.utils.UtilsOfDebug;
import com.calrovik.kabala.utils.UtilsOfHttp;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class KSdkHttp {
	/**
	 * Timeouts in milliseconds: 30 s to connect and 120 s to read.
	 */
	private final static int connectionTimeout = 1000 * 30;
	private final static int readTimeout = 1000 * 120;

	public static Object doPost(String urlcontext,Map params) throws Exception
	{
		return doPost(urlcontext, params, true) ;
	}
	public static Object doPostNoSignature(String urlcontext,Map params) throws Exception
	{
		return doPost(urlcontext, params, false) ;
	}
	private static Object doPost(String urlcontext,Map params,boolean isUseSignature) throws Exception
	{
		// Example: "/klogin" becomes the session server followed by "/klogin".
		if (!urlcontext.startsWith("http://") && !urlcontext.startsWith("https://")) {
			urlcontext = KSdk.getSdkServer()  + urlcontext;
		}

		String url = urlcontext  ;
		HashMap headers = new HashMap() ;
		String signature = "" ;
		String canonicalizedResource = "" ;
		String gmtdate = "" ;
		String response = "" ;
		try {
			if (isUseSignature)
			{
				try {

					URL u = new URL(url) ;
					 
					urlcontext = u.getPath()  ;

				
					// 计算验证码
					long clientOffset = KSdk.getClientTimeOffsetSecond();
					// The date is shifted by the clock offset in seconds to the server's time; an
					// offset of 10 sends a date 10000 ms later than the local clock.
					gmtdate = KSdkHttpSignature.long2gmt(System.currentTimeMillis() + clientOffset * 1000);
					 
					
					canonicalizedResource = KSdkHttpSignature.getCanonicalizedResource(urlcontext, params) ;

					signature = KSdkHttpSignature.getSignature(KAccesskey.parseAccessKeyPassword(KSdk.getSdkAccessKey()), "POST", gmtdate, canonicalizedResource) ;

					// The header has the form "domain id:signature".
					headers.put("authorization", KAccesskey.parseAccessKeyDomain(KSdk.getSdkAccessKey()) + " " + KAccesskey.parseAccessKeyId(KSdk.getSdkAccessKey()) + ":" + signature);

					headers.put("date", gmtdate);

				} catch (Exception e) {
					throw e;
				}
	}


			// The headers map stays empty for unsigned requests.
			response = UtilsOfHttp.doPost(url, headers, params, connectionTimeout, readTimeout).getResponseString();


			KSdkHttpResponse kresult = new KSdkHttpResponse(response);

			// A non-zero code becomes an exception such as "[5]message", so callers get data only
			// on code 0.
			if (kresult.getCode() != 0) {
				throw new Exception("[" + kresult.getCode() + "]" + kresult.getMessage());
			}
			return kresult.getData();
		} catch (Exception e) {
			// On any failure the signing inputs are printed before the exception is rethrown.
			UtilsOfDebug.print("urlcontext:"+urlcontext);
			UtilsOfDebug.print("gmtdate:"+gmtdate);
			UtilsOfDebug.print("canonicalizedResource:"+canonicalizedResource);
			UtilsOfDebug.print("signture:"+signature);
			throw e ;
		}
	}
	/**
	 * Prints the path part of a sample URL, which is the part that doPost signs.
	 */
	public static void main(String[] args) throws Exception {
		String url ="http://www.sample.example/demo/123"+"?"+"ab=123&cd=234";
		
		
		URL u = new URL(url) ;
		System.out.println(u.getPath());
		 
	}
}
