/*
 * Helpers shared by the Android screens: string settings in a private preferences file, toasts and
 * status bar styling, turning a picked or shared Uri into a local file path, working folders under
 * external storage, and sorting files by extension. uri2filepath tries three sources in order: the
 * path of a file Uri, then the provider's _data column, then a copy of the content made by
 * getFileFromContentUri in the temp folder. When that copy fails it returns "". isImageFile and
 * getFileIcon use the same lower-case extension lists.
 */
package com.calrovik.kabala.android;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.Toast;

import com.calrovik.kabala.utils.UtilsOfDebug;
import com.calrovik.kabala.utils.UtilsOfFile;
import com.calrovik.kabala.utils.UtilsOfPath;
import com.calrovik.kabala.utils.UtilsOfStream;

import java.io.File;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AndroidUtils {
    /**
     * Both getKeyValue and setKeyValue use this preferences file name, so changing it makes
     * earlier saved values unreadable.
     */
    private static final String PREFERENCES_NAME = "kabala";
    /**
     * Entries are lower case and are compared with the lowercased result of
     * UtilsOfPath.getFileExt. The four lists share no entries.
     */
    private static final List<String> IMAGE_EXTS = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");
    private static final List<String> MEDIA_EXTS = Arrays.asList("mp4", "avi", "mov", "mkv", "3gp", "mp3", "wav");
    private static final List<String> DOC_EXTS = Arrays.asList("doc", "docx", "xls", "xlsx", "ppt", "pptx", "pdf", "txt");
    private static final List<String> ZIP_EXTS = Arrays.asList("zip", "rar", "7z", "tar", "gz");

    /**
     * 读取配置项，没有时返回""
     */
    public static String getKeyValue(Context context, String key) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void setKeyValue(Context context, String key, String value) {
        // commit() writes to storage on the calling thread before it returns.
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    public static void showToast(Context context, String message, int duration) {
        Toast.makeText(context, message, duration).show();
    }

    /**
     * 浅色状态栏，深色图标
     */
    public static void setStatusBarFontColor(Activity activity) {
        activity.getWindow().setStatusBarColor(0xFFFFFFFF);
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    public static Map uri2map(Uri uri) {
        Map map = new HashMap();
        map.put("scheme", uri.getScheme());
        map.put("authority", uri.getAuthority());
        map.put("path", uri.getPath());
        map.put("query", uri.getQuery());
        return map;
    }

    /**
     * file:的路径，或内容行中的文件路径，否则复制到临时目录
     */
    public static String uri2filepath(Context context, Uri uri) {
        // The scheme check ignores case, and the path is returned without checking that the file
        // exists.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            // Some providers have no _data column. The resulting exception is logged, and the
            // method falls through to copying.
            cursor = context.getContentResolver().query(uri, new String[]{"_data"}, null, null, null);
            // The stored path is used only when it is non-null and names an existing file.
            // Otherwise the content is copied.
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null && UtilsOfFile.isFile(cursor.getString(0))) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            UtilsOfDebug.error(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // This line runs on any miss or exception above; by then the finally block has already
        // closed the cursor.
        return getFileFromContentUri(context, uri);
    }

    /**
     * 将其他应用分享的内容复制到临时目录，文件名使用其显示名称
     */
    public static String getFileFromContentUri(Context context, Uri uri) {
        // The last path segment is only a default. It is replaced by the provider's display name
        // when the provider gives one.
        String name = uri.getLastPathSegment();
        Cursor cursor = null;
        InputStream in = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                name = cursor.getString(0);
            }
            // Two shares with the same name map to the same temp file, so a later copy replaces an
            // earlier one.
            String localpath = getLocalTempDir() + "/" + UtilsOfPath.getName(name);
            in = context.getContentResolver().openInputStream(uri);
            // The old file is deleted first so that createFile writes a fresh copy and does not
            // keep leftover bytes.
            if (UtilsOfFile.isFile(localpath)) {
                UtilsOfFile.deleteFile(localpath);
            }
            UtilsOfFile.createFile(localpath, in);
            return localpath;
        } catch (Exception e) {
            UtilsOfDebug.error(e);
            // uri2filepath passes this "" on to its caller, which signals that no local copy was
            // made.
            return "";
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // The input stream is closed on both success and failure, after the cursor.
            UtilsOfStream.close(in);
        }
    }

    public static String getLocalDownloadDir() {
        return getLocalDir("download");
    }

    public static String getLocalTempDir() {
        return getLocalDir("temp");
    }

    private static String getLocalDir(String name) {
        // The result is the external storage root, then a fixed app folder, then the given name.
        String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "kabala" + File.separator + name;
        // mkdirs creates any missing parent folders and just returns false when the folder already
        // exists, so each call can run it.
        new File(dir).mkdirs();
        return dir;
    }

    public static boolean isImageFile(String path) {
        // For example, "Photo.JPG" gives "jpg", which returns true.
        return IMAGE_EXTS.contains(UtilsOfPath.getFileExt(path).toLowerCase());
    }

    /**
     * 文件类型图标在assets中的路径
     */
    public static String getFileIcon(Context context, String path) {
        // Lowercasing lets "Clip.MP4" match "mp4". An unknown or empty extension falls through to
        // the generic icon.
        String ext = UtilsOfPath.getFileExt(path).toLowerCase();
        if (IMAGE_EXTS.contains(ext)) {
            return "fileicons/image.png";
        } else if (MEDIA_EXTS.contains(ext)) {
            return "fileicons/video.png";
        } else if (DOC_EXTS.contains(ext)) {
            return "fileicons/doc.png";
        } else if (ZIP_EXTS.contains(ext)) {
            return "fileicons/zip.png";
        }
        return "fileicons/file.png";
    }
}
