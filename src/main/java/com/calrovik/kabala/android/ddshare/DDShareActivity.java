/*
 * Adds nothing of its own; all its behavior comes from DingCallBack.
 */
package com.calrovik.kabala.android.ddshare;

import com.umeng.socialize.media.DingCallBack;

public class DDShareActivity extends DingCallBack {

}
