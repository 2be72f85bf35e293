package com.umeng.socialize;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Umeng share SDK's platform keys (not served by any registry): it only keeps
 * the keys by platform name.
 */
public class PlatformConfig {
    public static final Map<String, String[]> keys = new HashMap<String, String[]>();

    public static void setWeixin(String appid, String appsecret) {
        keys.put("weixin", new String[]{appid, appsecret});
    }

    public static void setDing(String appid) {
        keys.put("ding", new String[]{appid});
    }

    public static void setQQZone(String appid, String appkey) {
        keys.put("qq", new String[]{appid, appkey});
    }
}
