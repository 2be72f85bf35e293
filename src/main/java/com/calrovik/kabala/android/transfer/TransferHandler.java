/*
 * Handler bound to the given Looper; handleMessage ignores every message, though posted Runnables
 * still run.
 */
package com.calrovik.kabala.android.transfer;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class TransferHandler extends Handler {

    public TransferHandler(Looper looper) {
       super( looper );
    }

    @Override
    public void handleMessage(Message msg) {

    }
    
}
