package com.calrovik.kabala;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.calrovik.kabala.android.DBManager;
import com.calrovik.kabala.android.KJSMobileClient;
import com.calrovik.kabala.android.LoginActivity;
import com.calrovik.kabala.android.R;
import com.calrovik.kabala.android.transfer.TransferDatabase;

import com.calrovik.kabala.android.transfer.TransferObject;
import com.calrovik.kabala.android.transfer.TransferTask;
import com.calrovik.kabala.api.KAccesskey;
import com.calrovik.kabala.api.KSdk;
import com.calrovik.kabala.streams.KabalaUploader;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Callable;

import cloudserver.CloudServer;

/**
 * Starts the cloud server stand-in on a free port for each test and signs in as alice.
 */
public abstract class CloudTestBase {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    protected CloudServer server;
    protected Context context;

    @Before
    public void startServer() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // FileProvider keeps the roots it has read in a static cache, but each test has its own storage folder
        java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map) roots.get(null)).clear();
        server = new CloudServer(folder.newFolder("server").getPath(), 0, "stubs/server/users.txt");
        login("alice", "alice123");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected Map login(String userid, String password) throws Exception {
        Map session = KAccesskey.loginbypassword(server.getBaseUrl(), userid, password, "");
        KSdk.setSdkSession(KAccesskey.getAccessEndpoint(session), session);
        return session;
    }

    /** Writes a local file with that content, returning it. */
    protected File localFile(String name, byte[] content) throws Exception {
        File file = new File(folder.getRoot(), name);
        Files.write(file.toPath(), content);
        return file;
    }

    /** Uploads content to the cloud path through the app's uploader. */
    protected int upload(String spacepath, byte[] content) throws Exception {
        TransferObject task = new TransferObject();
        task.setTaskid(String.valueOf(System.nanoTime()));
        File local = localFile(new File(spacepath).getName() + System.nanoTime(), content);
        return KabalaUploader.startUpload(local.getPath(), null, spacepath, new TransferTask.MyProgressEvent(context, task));
    }

    /** The bridge object that MyActivity added to a screen's WebView as "kabalamobile". */
    protected static KJSMobileClient bridge(Activity activity) {
        return (KJSMobileClient) shadowOf((android.webkit.WebView) activity.findViewById(R.id.webview)).getJavascriptInterface("kabalamobile");
    }

    protected static LoginActivity loginScreen() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** Runs the main looper until the condition holds, for at most 30 s. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
        }
        fail("timed out");
    }

    protected static Intent waitForStarted(Activity activity) throws Exception {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    protected int countStatus(String status) throws Exception {
        int count = 0;
        for (com.calrovik.kabala.android.transfer.TransferObject task : TransferDatabase.getall(context)) {
            count += task.getStatus().equals(status) ? 1 : 0;
        }
        return count;
    }

    /** Writes a transfer log row as the app stores it. */
    protected void addLog(String id, String userid, String type, String status, String localpath, String spacepath) {
        ContentValues cv = new ContentValues();
        cv.put("id", id);
        cv.put("userid", userid);
        cv.put("type", type);
        cv.put("status", status);
        cv.put("localpath", localpath);
        cv.put("spacepath", spacepath);
        cv.put("datasize", 2048);
        cv.put("message", status.equals("error") ? "网络错误" : null);
        DBManager dbm = new DBManager(context);
        dbm.open();
        dbm.insert("k_transfer_logs", null, cv);
        dbm.close();
    }

    protected static byte[] random(int size) {
        byte[] data = new byte[size];
        new Random(size).nextBytes(data);
        return data;
    }

    protected static String md5(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
