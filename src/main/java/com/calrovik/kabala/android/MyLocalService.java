package com.calrovik.kabala.android;

import android.app.IntentService;
import android.content.Intent;

/**
 * Runs one bridge op sent by sendlocalservice in the background, then stops itself.
 */
public class MyLocalService extends IntentService {

    public MyLocalService() {
        super("MyLocalService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        new KJSMobileClient(this).kabalamobile_invoke(intent.getStringExtra("op"), intent.getStringExtra("paramjson"));
    }
}
