package com.calrovik.kabala.android;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.calrovik.kabala.utils.UtilsOfPath;

import java.io.File;

public class FileProvider extends android.support.v4.content.FileProvider {

    /**
     * Opens a local file in the app that the system picks for its type.
     */
    public static void open(Context context, String localpath) {
        // The authority must match the provider registered in the manifest, and the file must lie
        // under its configured paths; otherwise getUriForFile throws IllegalArgumentException.
        Uri uri = getUriForFile(context, "com.calrovik.kabala.android.fileprovider", new File(localpath));
        String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(UtilsOfPath.getFileExt(localpath).toLowerCase());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mimetype == null ? "*/*" : mimetype);
        // NEW_TASK lets this start from a non-activity context such as a service.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
