/*
 * Opens the system document picker with multiple selection allowed. When it returns, the code
 * collects the chosen Uris and opens the transfer list. For each Uri it resolves a local path
 * (copying the content when needed) and builds an upload TransferObject aimed at dirpath plus the
 * file name. The database inserts are posted to a main-thread Handler one second apart. The
 * activity finishes straight away, and the posted runnables still run later with this activity as
 * their context.
 */
package com.calrovik.kabala.android;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.calrovik.kabala.android.transfer.TransferAllActivity;
import com.calrovik.kabala.android.transfer.TransferDatabase;
import com.calrovik.kabala.android.transfer.TransferObject;
import com.calrovik.kabala.utils.UtilsOfDebug;
import com.calrovik.kabala.utils.UtilsOfFile;
import com.calrovik.kabala.utils.UtilsOfPath;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick local files and adds one upload task per file to the folder "dirpath".
 */
public class FileChooseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // If the user cancelled or there is no result, the activity closes without adding any
        // task.
        if (resultCode != RESULT_OK || data == null) {
            finish();
            return;
        }
        List<Uri> uris = new ArrayList<Uri>();
        // A multiple selection arrives as ClipData, while a single pick may come only through
        // getData.
        if (data.getClipData() != null) {
            for (int index = 0; index < data.getClipData().getItemCount(); index++) {
                uris.add(data.getClipData().getItemAt(index).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        String dirpath = getIntent().getStringExtra("dirpath");
        startActivity(new Intent(this, TransferAllActivity.class));
        for (int index = 0; index < uris.size(); index++) {
            String localpath = AndroidUtils.uri2filepath(this, uris.get(index));
            final TransferObject transferObject = new TransferObject();
            transferObject.setSpacepath(dirpath + "/" + UtilsOfPath.getName(localpath));
            transferObject.setDatasize(UtilsOfFile.getFileSize(localpath));
            transferObject.setLocalpath(localpath);
            transferObject.setTasktype("upload");
            // 任务编号取当前毫秒数，间隔一秒添加以免重复，且不占住界面线程
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Delays grow by one second per file, so three files are added at 1 s, 2 s
                        // and 3 s after the picker returns.
                        TransferDatabase.add(FileChooseActivity.this, transferObject);
                    } catch (Exception exce) {
                        UtilsOfDebug.error(exce);
                        AndroidUtils.showToast(FileChooseActivity.this, "添加上传任务失败", 10);
                    }
                }
            }, 1000L * (index + 1));
        }
        // Finishing does not cancel the delayed posts, because they sit on the main looper's
        // queue.
        finish();
    }
}
