/*
 * The first two params go to TransferTask.dodownload on a background thread. That call returns the
 * local path, or the task returns null and keeps the exception message. On the UI thread the task
 * then either shows that message or, when isopenfile is set, opens the file.
 */
package com.calrovik.kabala.android;

import android.content.Context;
import android.os.AsyncTask;

import com.calrovik.kabala.android.transfer.TransferTask;
import com.calrovik.kabala.utils.UtilsOfDebug;

/**
 * Downloads one cloud file (spacepath, datahash) in the background and opens it when asked to.
 */
public class MyDownloadTask extends AsyncTask<String, Integer, String> {
    private Context context;
    private boolean isopenfile;
    private String error = null;

    public MyDownloadTask(Context context, boolean isopenfile) {
        this.context = context;
        this.isopenfile = isopenfile;
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            return TransferTask.dodownload(params[0], params[1], null);
        } catch (Exception e) {
            UtilsOfDebug.error(e);
            // This message is written on the worker thread and is read only in onPostExecute,
            // which runs after doInBackground returns.
            error = e.getMessage();
            return null;
        }
    }

    @Override
    protected void onPostExecute(String localpath) {
        // A null path always means the download threw.
        if (localpath == null) {
            AndroidUtils.showToast(context, error, 10);
        } else if (isopenfile) {
            FileProvider.open(context, localpath);
        }
    }
}
