/*
 * Logs in to the space service by user name and password or by access key, and reads fields out of
 * the map that login returns. Both logins post without a signature through KSdkHttp, which
 * prefixes the session server when spaceapi is relative. The parse and get methods expect a
 * top-level "userid" and "spaces" and a nested "accesskey" map holding the id, secret, domain,
 * endpoint and times. Missing keys yield "", -1 or null instead of an exception. Space and App
 * wrap single entries as immutable values.
 */
package com.calrovik.kabala.api;

import com.calrovik.kabala.utils.UtilsOfMap;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 云端平台提供了两种权限机制
 * 1.登录用户名登密码进行权限
 * 2.使用accesskey和可选的密码进行权限验证
 *
 */
public class KAccesskey {
 
	/**
	 * Relative paths appended to the spaceapi argument of each login method.
	 */
	private static final String loginaccesskeyapiurl = "/pan/loginbyaccesskey" ;
	private static final String loginpasswordapiurl = "/klogin" ;
	 
	/**
	 * 登录用户名和密码登录系统
	 * @param spaceapi 空间接口连接
	 * @param userid 登录的用户名
	 * @param password 登录的密码
	 * @param logintype 登录的类型
	 * @return 返回accesskey信息
	 * @throws Exception 登录失败
	 */
	public static Map loginbypassword(String spaceapi,String userid,String password,String logintype) throws Exception
	{

		 
		HashMap param = new HashMap() ;


		param.put("userid", userid) ;
		param.put("password", password) ;
		param.put("logintype", logintype) ;
		// doPostNoSignature already throws when the response code is non-zero; a null data part is
		// turned into a login-failure exception here.
		HashMap map = (HashMap) KSdkHttp.doPostNoSignature(spaceapi+loginpasswordapiurl, param) ;
		if (map == null)
		{
			throw new  Exception("登录失败") ;
		}
		  // Stamps the local clock in seconds into the nested accesskey map, so
		  // getAccesskeyLocalTime can read it back and KSdk can compare it with the server's
		  // accesskeytime.
		  Map accesskey = (Map) UtilsOfMap.getMapValue(map, "accesskey", new HashMap()) ;
		  accesskey.put("localtime", System.currentTimeMillis() / 1000);
		 
		return map ;
	}
	/**
	 * 使用accesskey登录系统
	 * @param spaceapi 空间api路径
	 * @param accesskey 验证码口令
	 * @param password 登录密码
	 * @return 返回accesskey信息
	 * @throws Exception 登录失败
	 */
	public static Map loginbyaccesskey(String spaceapi,String accesskey,String password) throws Exception
	{
		 
		 
		HashMap param = new HashMap() ;


		param.put("accesskey", accesskey) ;
		param.put("password", password) ;
		// Unlike loginbypassword, no localtime is stamped here, so the clock offset in KSdk comes
		// out as 0 unless the response itself carries localtime.
		HashMap map = (HashMap) KSdkHttp.doPostNoSignature(spaceapi+loginaccesskeyapiurl, param) ;
		if (map == null)
		{
			throw new  Exception("登录失败") ;
		}
		return map ;
	}
	 
	/**
	 * Immutable view of one entry of the "spaces" list; a null map leaves every field null.
	 */
	public static class Space
	{
		private final String m_spaceid ;
		private final String m_spacename ;
		private final String m_spaceapi ;
		private final String m_spaceroot ;
		private final String m_spacetype ;
		
		public  String getSpacetype() {
			return m_spacetype;
		}
		public  String getSpaceid() {
			return m_spaceid;
		}
		public  String getSpacename() {
			return m_spacename;
		}
		public  String getSpaceapi() {
			return m_spaceapi;
		}
		public  String getSpaceroot() {
			return m_spaceroot;
		}
		@SuppressWarnings("unchecked")
		public Space(Map map)
		{
			this.m_spacetype = map == null ? null : (String) map.get("spacetype") ;
			this.m_spaceid = map == null ? null : (String) map.get("spaceid") ;
			this.m_spacename = map == null ? null : (String) map.get("spacename") ;
			this.m_spaceapi = map == null ? null : (String) map.get("spaceapi") ;
			this.m_spaceroot = map == null ? null : (String) map.get("spaceroot");

		}
		public Space(String spaceid,String spacename,String spaceapi,String spaceroot,String spacetype)
		{
			this.m_spaceid = spaceid  ;
			this.m_spacename = spacename  ;
			this.m_spaceapi = spaceapi ;
			this.m_spaceroot = spaceroot ;
			this.m_spacetype = spacetype ;
		}

	}
	/**
	 * Immutable view of one app entry, read by key from the given map.
	 */
	public static class App
	{
		private   final String m_appid ;
		private   final String m_appname ;
		private  final String m_appindex ;
		private  final String m_appimg ;
		private  final int m_apporder  ;
		
		
		public  String getAppid() {
			return m_appid;
		}
		public  String getAppname() {
			return m_appname;
		}
		public  String getAppindex() {
			return m_appindex;
		}
		public  String getAppimg() {
			return m_appimg;
		}
		public  int getApporder() {
			return m_apporder;
		}
		@SuppressWarnings("unchecked")
		public App(Map map)
		{
			this.m_appid = map == null ? null : (String) map.get("appid") ;
			this.m_appname = map == null ? null : (String) map.get("appname");
			this.m_appindex = map == null ? null : (String) map.get("appindex") ;
			this.m_appimg = map == null ? null : (String) map.get("appimg") ;
			// The value is parsed from its text form, so both 3 and "3" give 3.
			this.m_apporder = map == null ? null :  Integer.parseInt(String.valueOf(map.get("apporder"))) ;

		}

	}
	/**
	 * Reads userid from the top level, not from the nested accesskey map; String.valueOf turns a
	 * numeric id into text.
	 */
	public static String  parseAccessKeyUserId(Map accesskey) throws Exception
	{
		if (accesskey == null || accesskey.size() == 0)
		{
			return "";
		}
		if ( !accesskey.containsKey("userid"))
		{
			return "" ;
		}
		 return String.valueOf(accesskey.get("userid")) ;
	}
	/**
	 * This method and the following parse methods return "" when the outer map, the nested
	 * accesskey map or the wanted key is missing.
	 */
	public static String  parseAccessKeyId(Map accesskey) throws Exception
	{
		if (accesskey == null || accesskey.size() == 0)
		{
			return "";
		}
		if ( !accesskey.containsKey("accesskey"))
		{
			return "" ;
		}
		Map map = (Map) accesskey.get("accesskey");
		 if (map == null || !map.containsKey("accesskeyid")) return "";
		 return String.valueOf(map.get("accesskeyid")) ;
	}
	/**
	 * The secret is the key KSdkHttp uses to sign requests.
	 */
	public static String  parseAccessKeyPassword(Map accesskey) throws Exception
	{
		 
		if (accesskey == null || accesskey.size() == 0)
		{
			return "";
		}
		if ( !accesskey.containsKey("accesskey"))
		{
			return "" ;
		}
		Map map = (Map) accesskey.get("accesskey");
		 if (map == null || !map.containsKey("accesskeysecret")) return "";
		 return String.valueOf(map.get("accesskeysecret")) ;
	}
	
	/**
	 * The value is cast to String rather than converted, so a non-string endpoint fails with a
	 * ClassCastException.
	 */
	public static String  getAccessEndpoint(Map accesskey)
	{
		 
		if (accesskey == null || accesskey.size() == 0)
		{
			return "";
		}
		if ( !accesskey.containsKey("accesskey"))
		{
			return "" ;
		}
		Map map = (Map) accesskey.get("accesskey");
		 if (map == null || !map.containsKey("accessendpoint")) return "";
		 return (String) map.get("accessendpoint") ;
	}
	public static String  parseAccessKeyDomain(Map accesskey) throws Exception
	{
		if (accesskey == null || accesskey.size() == 0)
		{
			return "";
		}
		if ( !accesskey.containsKey("accesskey"))
		{
			return "" ;
		}
		Map map = (Map) accesskey.get("accesskey");
		 if (map == null || !map.containsKey("accessdomain")) return "";
		 return String.valueOf(map.get("accessdomain")) ;
	}
	 
	/**
	 * These time getters return -1 when anything is missing; KSdk treats any value of 0 or less as
	 * absent.
	 */
	public static long  getAccesskeyTime(Map accesskey)  
	{
		if (accesskey == null || accesskey.size() == 0)
		{
			return -1 ;
		}
		if ( !accesskey.containsKey("accesskey"))
		{
			return -1;
		}
		Map map = (Map) accesskey.get("accesskey");
		 if (map == null || !map.containsKey("accesskeytime")) return -1;
		  return  UtilsOfMap.getLong(map, "accesskeytime") ;
	}
	public static long  getAccesskeyExpiredTime(Map accesskey) 
	{
		if (accesskey == null || accesskey.size() == 0)
		{
			return -1 ;
		}
		if ( !accesskey.containsKey("accesskey"))
		{
			return -1;
		}
		Map map = (Map) accesskey.get("accesskey");
		 if (map == null || !map.containsKey("expiredtime")) return -1;
		  return  UtilsOfMap.getLong(map, "expiredtime") ;
	}
	public static long  getAccesskeyLocalTime(Map accesskey)  
	{
		if (accesskey == null || accesskey.size() == 0)
		{
			return -1 ;
		}
		if ( !accesskey.containsKey("accesskey"))
		{
			return -1;
		}
		Map map = (Map) accesskey.get("accesskey");
		 if (map == null || !map.containsKey("localtime")) return -1;
		  return  UtilsOfMap.getLong(map, "localtime") ;
	}

	/**
	 * Each entry of the list carries at least "spaceroot" and "spaceapi", which KSdk uses to match
	 * paths to spaces.
	 */
	@SuppressWarnings("unchecked")
	public static List<Map> listAccessKeySpaces(Map accesskey) throws Exception
	{
		if (accesskey == null || accesskey.size() == 0)
		{
			return null;
		}
		if ( !accesskey.containsKey("spaces"))
		{
			return null;
		}
 		 return (List<Map>) accesskey.get("spaces") ;
	}
	 
}
