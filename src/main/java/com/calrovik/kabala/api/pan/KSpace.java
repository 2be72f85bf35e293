/*
 * Static client for space operations, where each method builds a parameter map naming an "op",
 * posts it with KSdkHttp.doPost to the API URL of the space its path belongs to, and converts the
 * result through KSpaceUtils or UtilsOfJson. The single-item methods wrap their argument in a
 * one-element list and delegate to the batch form. Batch methods pick the URL from the first path
 * only, so every path in one call goes to that path's space, and an empty list throws
 * IndexOutOfBoundsException at get(0).
 */
package com.calrovik.kabala.api.pan;

import com.calrovik.kabala.api.KSdkHttp;
import com.calrovik.kabala.sdk.KSpacenode;
import com.calrovik.kabala.sdk.KUpdata;
import com.calrovik.kabala.sdk.KUploadObject;
import com.calrovik.kabala.utils.UtilsOfJson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KSpace{
	
	public static KSpacenode getnode(String spacepath) throws Exception{
		List<String> paths = new ArrayList<String>(); 
		paths.add(spacepath);
		List<KSpacenode> nodes = getnodes(paths);
		// parsespacenodes returns null for a null or empty response, which becomes null here.
		// Otherwise the first node is returned.
		return (nodes != null && nodes.size() > 0) ? nodes.get(0):null;
	}
	public static List<KSpacenode> getnodes(List<String> spacepaths) throws Exception {
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("op","kgetnodes");
		// The path list travels as one JSON string, not as repeated parameters.
		params.put("paths",UtilsOfJson.list2json(spacepaths));
		
		// The response is expected to be a list of node maps, and a different shape throws
		// ClassCastException here.
		List<Map> resplist = (List<Map>) KSdkHttp.doPost(KSpaceUtils.getspaceapiurl(spacepaths.get(0)), params);
		return KSpaceUtils.parsespacenodes(resplist);
	}
	
	/**
	 * The three flags and depth are passed through unchanged; how depth limits the listing is
	 * decided by the server.
	 */
	public static List<KSpacenode> listdir(String dir, boolean hasFile, boolean hasDir, boolean hasMeta, int depth) throws Exception {
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("op","klistdir");
		params.put("dirpath", dir);
		params.put("hasfile", hasFile);
		params.put("hasdir", hasDir);
		params.put("hasmeta", hasMeta);
		params.put("depth", depth);
		
		List<Map> resplist = (List<Map>) KSdkHttp.doPost(KSpaceUtils.getspaceapiurl(dir), params);
		return KSpaceUtils.parsespacenodes(resplist);
	}
	/**
	 * Same request as listdir, plus sorttype and isdesc to choose the order of the returned nodes.
	 */
	public static List<KSpacenode> listdirsorted(String dir, boolean hasFile, boolean hasDir, boolean hasMeta, int depth, String sorttype, boolean isdesc) throws Exception {
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("op","klistdirsorted");
		params.put("dirpath", dir);
		params.put("hasfile", hasFile);
		params.put("hasdir", hasDir);
		params.put("hasmeta", hasMeta);
		params.put("depth", depth);
		params.put("sorttype", sorttype);
		params.put("isdesc", isdesc);
		
		List<Map> resplist = (List<Map>) KSdkHttp.doPost(KSpaceUtils.getspaceapiurl(dir), params);
		return KSpaceUtils.parsespacenodes(resplist);
	}
	public static KSpacenode domkdirs(String dirpath)  throws Exception{
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("op","domkdirs");
		params.put("dirpath", dirpath);
		
		// The response is a single node map, and a null response makes parsespacenode throw
		// NullPointerException.
		Map findmap = (Map) KSdkHttp.doPost(KSpaceUtils.getspaceapiurl(dirpath), params);
		return KSpaceUtils.parsespacenode(findmap);
	}
	public static KSpacenode dorename(String oldfilepath, String newfilename)  throws Exception{
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("op","dorename");
		params.put("path", oldfilepath);
		params.put("rename", newfilename);
		
		// newfilename is sent as "rename" beside the full old path, and the renamed node comes
		// back.
		Map findmap = (Map) KSdkHttp.doPost(KSpaceUtils.getspaceapiurl(oldfilepath), params);
		return KSpaceUtils.parsespacenode(findmap);
	}
	public static void dodelete(String spacepath) throws Exception{
		List<String> paths = new ArrayList<String>(); 
		paths.add(spacepath);
		dodeletes(paths);
	}
	public static void dodeletes(List<String> spacepaths) throws Exception {
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("op","dodeletes");
		params.put("paths",UtilsOfJson.list2json(spacepaths));
		
		// The response value is discarded.
		KSdkHttp.doPost(KSpaceUtils.getspaceapiurl(spacepaths.get(0)), params);
	}
	public static void domove(String srcpath,String tgtpath) throws Exception{
		List<String> srcpaths = new ArrayList<String>();
		srcpaths.add(srcpath);
		List<String> tgtpaths = new ArrayList<String>();
		tgtpaths.add(tgtpath);
		domoves(srcpaths,tgtpaths);
	}
	public static void domoves(List<String> srcpaths,List<String> tgtpaths) throws Exception {
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("op","domoves");
		// Sources and targets go as two separate JSON arrays, and nothing here checks that they
		// have the same length.
		params.put("srcpaths",UtilsOfJson.list2json(srcpaths));
		params.put("destpaths",UtilsOfJson.list2json(tgtpaths));
		
		KSdkHttp.doPost(KSpaceUtils.getspaceapiurl(srcpaths.get(0)), params);
	}
	
	public static Map kaskdownload(String filepath, String datahash, long expiredSecond, int[] assignSrvIds, String downFileName, String downMimeType) throws Exception {
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("op","kaskdownload");
		params.put("filepath",filepath);
		params.put("datahash",datahash);
		params.put("expiredsecond",expiredSecond);
		// With null assignSrvIds, "hopesrvs" is left out. For example, {3, 7} becomes the list [3,
		// 7], serialized by list2json.
		if(assignSrvIds != null) {
			List<Integer> assignlist = new ArrayList<Integer>();
			for(int i = 0; i < assignSrvIds.length; i++) {
				assignlist.add(assignSrvIds[i]);
			}
			params.put("hopesrvs",UtilsOfJson.list2json(assignlist));
		}
		params.put("downfilename",downFileName);
		params.put("downmimetype",downMimeType);
		
		// The raw response map is returned without further parsing.
		return (Map) KSdkHttp.doPost(KSpaceUtils.getspaceapiurl(filepath), params);
	}
	
	public static KUploadObject kaskupload(String filepath, String datahash, long datasize, long chunkSize, int expiredSecond, int[] assignSrvIds, boolean iscreatefile, boolean iscreateversion, String baseurl) throws Exception {
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("op","kaskupload");
		params.put("filepath",filepath);
		// The hash and size are sent under the keys "filemd5" and "filesize".
		params.put("filemd5", datahash);
		params.put("filesize", datasize);
		params.put("chunksize", chunkSize);
		
		if(assignSrvIds != null) {
			List<Integer> assignlist = new ArrayList<Integer>();
			for(int i = 0; i < assignSrvIds.length; i++) {
				assignlist.add(assignSrvIds[i]);
			}
			params.put("hopesrvs",UtilsOfJson.list2json(assignlist));
		}
		
		params.put("iscreatefile",iscreatefile);
		params.put("iscreateversion",iscreateversion);
		params.put("expiredsecond",expiredSecond);
		params.put("baseurl",baseurl);
		
		Map findmap = (Map) KSdkHttp.doPost(KSpaceUtils.getspaceapiurl(filepath), params);
		// The response map is turned back into JSON text for the KUploadObject constructor.
		return new KUploadObject(UtilsOfJson.map2json(findmap));
	}
	public static KUploadObject kexchangeupload(String filepath, String uploadtoken, int exchanges, String baseurl) throws Exception {
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("op","kexchangeupload");
		// filepath only picks the URL and is not sent; the token and exchanges (as "partnumber")
		// identify the request.
		params.put("uptoken",uploadtoken);
		params.put("partnumber",exchanges);
		params.put("baseurl",baseurl);
		
		Map findmap = (Map) KSdkHttp.doPost(KSpaceUtils.getspaceapiurl(filepath), params);
		return new KUploadObject(UtilsOfJson.map2json(findmap));
	}
	public static List<KUpdata> kqueryuploaded(String filepath, String uploadtoken) throws Exception {
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("op","kqueryuploaded");
		params.put("uptoken",uploadtoken);
		
		List<Map> findlist = (List) KSdkHttp.doPost(KSpaceUtils.getspaceapiurl(filepath), params);
		// A null response gives null rather than an empty list.
		if(findlist == null) return null;
		
		List<KUpdata> updatas = new ArrayList<KUpdata>();
		for(int i = 0; i < findlist.size(); i++) {
			// Each entry makes a round trip from map to JSON to KUpdata.
			updatas.add(new KUpdata(UtilsOfJson.map2json(findlist.get(i))));
		}
		return updatas;
	}
	public static void ksubmitupload(String filepath, String uploadtoken, boolean iscreatefile, boolean iscreateversion) throws Exception {
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("op","ksubmitupload");
		params.put("filepath",filepath);
		params.put("uptoken",uploadtoken);
		// The metadata sent is always an empty string.
		params.put("meta","");
		params.put("iscreatefile",iscreatefile);
		params.put("iscreateversion",iscreateversion);
		
		KSdkHttp.doPost(KSpaceUtils.getspaceapiurl(filepath), params);
	}
	public static String kaskviewurl(String filehash)  throws Exception{
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("op","kaskviewurl");
		// The argument is sent as "filepath" and also picks the URL, so it is routed like a space
		// path.
		params.put("filepath", filehash);
		
		return (String) KSdkHttp.doPost(KSpaceUtils.getspaceapiurl(filehash), params);
	}

}
