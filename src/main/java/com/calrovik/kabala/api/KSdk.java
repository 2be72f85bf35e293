/*
 * Holds the process-wide SDK session, a server base URL and an access-key map set by
 * setSdkSession, and answers lookups against it. KSdkHttp reads the server, key and clock offset
 * from here, and spaces are matched by path root.
 */
package com.calrovik.kabala.api;

import com.calrovik.kabala.api.pan.KSpace;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KSdk {
  private static String  mySdkServer = "" ;
  /**
   * Starts empty, so the getters return "", -1 or 0 until setSdkSession is called.
   */
  private static Map  myAccesskey = new HashMap() ;
  public static void setSdkSession(String sdkserver,Map accesskey)
  {
	  mySdkServer = sdkserver ;
	  myAccesskey = accesskey ;
  }
  public static Map getSdkAccessKey()
  {
	  return myAccesskey ;
  }
  public static String getSdkServer()
  {
	  return mySdkServer ;
  }
  public static String getSdkUid()
  {
	  try {
		return KAccesskey.parseAccessKeyUserId(myAccesskey) ;
	} catch (Exception e) {
		

		return "";
	}
	  
  }
  public static String getAccessEndpoint()
  {
	  return KAccesskey.getAccessEndpoint(myAccesskey) ;
	  
  }
   /**
    * Example: accesskeytime 1000 and localtime 990 give an offset of 10 seconds; 0 comes back when
    * either time is missing or not positive.
    */
   public static long getClientTimeOffsetSecond()
  {
	  long localtime = KAccesskey.getAccesskeyLocalTime(myAccesskey) ;
	  if (localtime <=0) return 0 ;
	  
	  long accesskeytime = KAccesskey.getAccesskeyTime(myAccesskey) ;
	  if (accesskeytime <=0) return 0 ;
   
	  return accesskeytime -localtime ;
  }
  private static Map getspace(String spacepath) throws Exception
  {

		List<Map> list =  KAccesskey.listAccessKeySpaces(myAccesskey ) ;
		if (list == null) return null ;
		for (int  i = 0 ; i < list.size() ; ++i)
		{
			Map space = list.get(i) ;
			String spaceroot = String.valueOf(space.get("spaceroot")) ;
			// A root matches itself or any path below it: "/a" matches "/a/b" but not "/ab"; the
			// first match in list order wins.
			if (spacepath.startsWith(spaceroot+"/") || spacepath.equals(spaceroot))
			{
				return space ;
			}
		}
		return null ;

  }
  /**
   * Fetches the node at the first space's root; any exception gives false, and an empty space list
   * gives true without a request.
   */
  public static boolean testSession()
  {
	   try {
		   List<Map> list = KAccesskey.listAccessKeySpaces(myAccesskey) ;
		   if (list == null) return false ;
		   if (list.size() > 0)
		   {
			   String spaceroot = String.valueOf(list.get(0).get("spaceroot")) ;
			   KSpace.getnode(spaceroot) ;
		   }
		
		return true ;
	} catch (Exception e) {
		 return false ;
	}
	   
	   
  }
  public static String getspaceapiurl(String spacepath) throws Exception
  {
	  // A null or empty path gives "" without searching the spaces.
	  if (spacepath == null || spacepath.length() == 0) return "" ;
		 
		Map space = getspace(spacepath) ;
		return  (String) space.get("spaceapi") ;

  }
}
