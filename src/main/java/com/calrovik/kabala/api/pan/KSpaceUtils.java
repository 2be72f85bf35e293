/*
 * Maps a path to the space it belongs to, and turns response maps into KSpacenode and
 * KSpaceversion objects with a default for each missing key. getspace fetches the access key's
 * spaces again on every call.
 */
package com.calrovik.kabala.api.pan;

import com.calrovik.kabala.api.KAccesskey;
import com.calrovik.kabala.api.KSdk;
import com.calrovik.kabala.sdk.KSpacenode;
import com.calrovik.kabala.sdk.KSpaceversion;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class KSpaceUtils {
	public static KAccesskey.Space getspace(String filepath) throws Exception {
		if(filepath == null || filepath.length()==0) return null;
		
		List<Map> spaces = KAccesskey.listAccessKeySpaces(KSdk.getSdkAccessKey());
		for(int i = 0; i < spaces.size(); i++) {
			KAccesskey.Space onespace = new KAccesskey.Space(spaces.get(i));
			String spaceid = onespace.getSpaceid();
			// With spaceid "ab", "@ab/x" matches but "@abc/x" does not, because the slash is
			// required. A bare "@AB" matches case-insensitively, while "@AB/x" does not.
			if(filepath.startsWith("@"+spaceid+"/") || filepath.equalsIgnoreCase("@"+spaceid)) {
				return onespace;
			}
		}
		return null;
	}
	public static String getspaceapiurl(String filepath) {
		try{
			KAccesskey.Space space = KSpaceUtils.getspace(filepath);
			// When no space matches, space is null and this line throws. The catch then returns
			// "", so the request is posted to an empty URL.
			return space.getSpaceapi();
		}catch(Exception ex) {
			return "";
		}
	}
	public static List<KSpacenode> parsespacenodes(List<Map> nodemaps) throws Exception{
		// Gives null, not an empty list, for an empty input, and KSpace.getnode relies on that
		// null check.
		if(nodemaps == null || nodemaps.size() == 0) return null;
		
		ArrayList<KSpacenode> nodes = new ArrayList<KSpacenode>();
		for(int i = 0; i < nodemaps.size(); i++) {
			KSpacenode node = KSpaceUtils.parsespacenode(nodemaps.get(i));
			if(node != null) nodes.add(node);
		}
		return nodes;
	}
	public static KSpacenode parsespacenode(Map nodemap) throws Exception{
		// "cnum" must arrive as a String and is parsed to long, while "ctime" must already be a
		// Long. Either missing gives -1, and other fields default to "", false or null.
		KSpacenode node = new KSpacenode(
				nodemap.containsKey("path") ? String.valueOf(nodemap.get("path")): ""
				,nodemap.containsKey("isfile") ? ((Boolean) nodemap.get("isfile")):false
				,nodemap.containsKey("cnum") ? Long.valueOf((String) nodemap.get("cnum")):-1
				,nodemap.containsKey("ctime") ? ((Long) nodemap.get("ctime")):-1
				,nodemap.containsKey("cuser") ? String.valueOf(nodemap.get("cuser")):""
				,nodemap.containsKey("meta") ? (Map) nodemap.get("meta"): null
				,nodemap.containsKey("versions") ? KSpaceUtils.parsespaceversions((List) nodemap.get("versions")): null
				);
		return node;
	}
	public static List<KSpaceversion> parsespaceversions(List<Map> versionmaps) throws Exception{
		List<KSpaceversion> spacevs = new ArrayList<KSpaceversion>();
		if(versionmaps != null) {
			for(int i = 0; i < versionmaps.size(); i++) {
				KSpaceversion spacev = KSpaceUtils.parsespaceversion(versionmaps.get(i));
				if(spacev != null) spacevs.add(spacev);
			}
		}
		return spacevs;
	}
	public static KSpaceversion parsespaceversion(Map versionmap) throws Exception{
		// A null or empty map yields null, which parsespaceversions skips. A missing "version"
		// defaults to 1, and missing size or time to -1.
		if(versionmap==null || versionmap.size()<=0) return null;
		KSpaceversion version = new KSpaceversion(
				versionmap.containsKey("version") ? (long)versionmap.get("version"):1
				,versionmap.containsKey("datahash") ? String.valueOf(versionmap.get("datahash")): ""
				,versionmap.containsKey("datasize") ? (long)versionmap.get("datasize"):-1
				,versionmap.containsKey("vuser") ? String.valueOf(versionmap.get("vuser")): ""
				,versionmap.containsKey("vtime") ? (long)versionmap.get("vtime"):-1
				,versionmap.containsKey("vmeta") ? (Map) versionmap.get("vmeta"): null
				);
		return version;
	}
}
