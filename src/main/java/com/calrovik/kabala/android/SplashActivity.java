/*
 * Launch screen that sets up logging and the sign-in libraries, tries to restore a saved session
 * on a background thread, and opens the next screen after at least three seconds. The restore
 * thread and the delayed Handler task share targeturl: the thread sets it when a kept session is
 * still valid, and the Handler task waits for the thread to end before reading it. A first run
 * goes to PolicyActivity. Later runs go to LoginActivity, which gets the single-sign-on url when a
 * session was restored.
 */
package com.calrovik.kabala.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;

import com.calrovik.kabala.api.KAccesskey;
import com.calrovik.kabala.api.KSdk;
import com.calrovik.kabala.api.pan.KUser;
import com.calrovik.kabala.utils.KLog;
import com.calrovik.kabala.utils.UtilsOfDebug;
import com.calrovik.kabala.utils.UtilsOfFile;
import com.calrovik.kabala.utils.UtilsOfJson;
import com.calrovik.kabala.utils.UtilsOfPath;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;

import java.io.File;
import java.util.Map;

public class SplashActivity extends AppCompatActivity {

    private Context context;
    private String targeturl = "";

    public SplashActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        context = this;
        super.onCreate(savedInstanceState);
        // The log file sits in a kabalalogs folder under external storage. That folder is created
        // first, and any failure is ignored so that logger set-up still runs.
        String logfullpath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "kabalalogs" + File.separator + "kabala.log";
        try {
            if(!UtilsOfFile.isDir(UtilsOfPath.getParentPath(logfullpath))){
                UtilsOfFile.createDirs(UtilsOfPath.getParentPath(logfullpath));
            }
        } catch (Exception e) { }
        KLog.InitLogger(logfullpath);
        KLog.info("xxxxxx");
        KLog.error(new Exception("MYERROR"));

        /**
         * 如果当前不是主activity,则关闭自己
         */
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }


        setContentView(R.layout.activity_splash);

        // Lifting every thread-policy check lets disk and network calls on the main thread run
        // without StrictMode flagging them.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        /**
         * 初始化友盟登录
         */
        UMConfigure.setLogEnabled(false);
        // The sign-in and share platforms are registered during launch, before the next screen is
        // started.
        UMConfigure.init(this, "YOUR_UMENG_APPKEY", "umeng", UMConfigure.DEVICE_TYPE_PHONE, "");
        PlatformConfig.setWeixin("YOUR_WEIXIN_APPID", "YOUR_WEIXIN_APPSECRET");

        PlatformConfig.setDing("YOUR_DING_APPID");
        PlatformConfig.setQQZone("YOUR_QQ_APPID", "YOUR_QQ_APPKEY");

        /**
         * 计算得到用户登录记录
         */
        final Thread restore = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A session is restored only when keepsession is "true", a session string is
                    // stored, and its saved time is less than seven days old.
                    String keepflag = AndroidUtils.getKeyValue(SplashActivity.this.context, "login.keepsession");
                    if (keepflag.equalsIgnoreCase("true")) {
                        String sess = AndroidUtils.getKeyValue(SplashActivity.this.context, "kabala.session");
                        if (sess != null && sess.length() > 0) {
                            String sestime =AndroidUtils.getKeyValue(SplashActivity.this.context, "kabala.sestime");
                            if (sestime != null && sestime.length() > 0) {
                                long elapsedtime = Long.parseLong(sestime);
                                elapsedtime = System.currentTimeMillis() - elapsedtime;
                                // The limit is 24*60*60*1000*7 = 604,800,000 ms, which still fits
                                // in an int. A session saved 8 days ago gives 691,200,000 ms, so
                                // nothing is restored and targeturl stays empty.
                                if (elapsedtime < 24 * 60 * 60 * 1000 * 7) {
                                    Map sesjson = UtilsOfJson.json2map(sess);
                                    KSdk.setSdkSession(KAccesskey.getAccessEndpoint(sesjson), sesjson);
                                    KUser.getuserorg(KAccesskey.parseAccessKeyUserId(sesjson));
                                    SplashActivity.this.targeturl = KSdk.getAccessEndpoint() + "/main/login/ssomobile.html";
                                }
                            }
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    UtilsOfDebug.error(e);
                }
            }
        });
        restore.start();

        new Handler().postDelayed(new Runnable() {
            public void run() {
                // A session still being restored keeps the splash until its url is set.
                if (restore.isAlive()) {
                    new Handler().postDelayed(this, 100);
                    return;
                }
                //execute the task
                Intent intent = new Intent();
                // firstRun stays true until "First" in the FirstRun preferences holds false, so a
                // fresh install sees PolicyActivity.
                if (firstRun()) {
                    intent.setClass(SplashActivity.this, PolicyActivity.class);
                    SplashActivity.this.startActivity(intent);
                } else {
                    intent.setClass(SplashActivity.this, LoginActivity.class);
                    if( SplashActivity.this.targeturl != null && SplashActivity.this.targeturl.length() > 0) {
                        intent.putExtra("url", SplashActivity.this.targeturl);
                    }
                    SplashActivity.this.startActivity(intent);
                }
                SplashActivity.this.finish();
            }
        }, 3000);
    }

    private Boolean firstRun() {
        return getSharedPreferences("FirstRun", 0).getBoolean("First", true);

    }

}
