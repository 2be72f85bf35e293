package com.umeng.socialize.bean;

/**
 * Stand-in for the Umeng share SDK's platforms (not served by any registry).
 */
public enum SHARE_MEDIA {
    QQ, WEIXIN, DINGTALK
}
