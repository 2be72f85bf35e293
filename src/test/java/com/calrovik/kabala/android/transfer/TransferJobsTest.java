/*
 * Robolectric tests of downloads, opening, sharing, uploads and cache clearing, driven mostly
 * through the KJSMobileClient bridge of a signed-in login screen. Transfers finish in the
 * background, so tests wait on countStatus for the log to reach "over". After that they compare
 * local files or the cloud node's stored hash and size with the bytes sent. Intents the app
 * starts, and toasts it shows, are read from Robolectric shadows.
 */
package com.calrovik.kabala.android.transfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.calrovik.kabala.CloudTestBase;
import com.calrovik.kabala.android.AndroidUtils;
import com.calrovik.kabala.android.FileChooseActivity;
import com.calrovik.kabala.android.KJSMobileClient;
import com.calrovik.kabala.android.LoginActivity;
import com.calrovik.kabala.api.pan.KSpace;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TransferJobsTest extends CloudTestBase {

    private static byte[] read(String path) throws Exception {
        return Files.readAllBytes(new File(path).toPath());
    }

    @Test
    public void downloadFilesThroughTheBridge() throws Exception {
        byte[] one = random(300000);
        upload("@alice/d/one.bin", one);
        upload("@alice/d/two.txt", "second".getBytes());
        KJSMobileClient bridge = bridge(loginScreen());

        // downloadfile takes a JSON array of cloud paths and a data hash, where "" requests the
        // latest version. One log per path is expected, so two paths lead to two "over" logs.
        bridge.downloadfile("[\"@alice/d/one.bin\",\"@alice/d/two.txt\"]", "");
        waitFor(() -> countStatus("over") == 2);
        assertArrayEquals(one, read(AndroidUtils.getLocalDownloadDir() + "/one.bin"));
        assertArrayEquals("second".getBytes(), read(AndroidUtils.getLocalDownloadDir() + "/two.txt"));

        // A path with no node gives the toast and no download.
        bridge.downloadfile("[\"@alice/d/none.txt\"]", "");
        assertEquals("文件不存在", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadResumesFromItsTempFile() throws Exception {
        byte[] content = random(200000);
        upload("@alice/r.bin", content);
        // The test builds the partial-download file itself, named by the content's md5 inside the
        // download folder, where dodownload looks for it.
        File temp = new File(AndroidUtils.getLocalDownloadDir(), md5(content));

        // A 70000-byte prefix of the 200000-byte body; dodownload returns the local path, and the
        // file must match the full content after resuming.
        Files.write(temp.toPath(), Arrays.copyOf(content, 70000));
        assertArrayEquals(content, read(TransferTask.dodownload("@alice/r.bin", "", null)));

        // a temp file longer than the content is no prefix of it: the download starts over
        Files.write(temp.toPath(), random(300000));
        assertArrayEquals(content, read(TransferTask.dodownload("@alice/r.bin", "", null)));
        // After the restart the temp file is gone.
        assertFalse(temp.exists());
    }

    @Test
    public void downloadAnOlderVersionByItsHash() throws Exception {
        byte[] older = random(20);
        upload("@alice/docs/plan.txt", older);
        // The second upload becomes the node's latest version; passing the first body's md5 asks
        // for the older one instead.
        upload("@alice/docs/plan.txt", random(64));

        bridge(loginScreen()).downloadfile("[\"@alice/docs/plan.txt\"]", md5(older));
        waitFor(() -> countStatus("over") == 1);
        assertArrayEquals(older, read(AndroidUtils.getLocalDownloadDir() + "/plan.txt"));
    }

    @Test
    public void openAndShareACloudFile() throws Exception {
        upload("@alice/p.txt", "hello".getBytes());
        upload("@alice/q.txt", "world".getBytes());
        LoginActivity activity = loginScreen();
        KJSMobileClient bridge = bridge(activity);

        // openfile takes a path, a hash and a mode: "open" yields ACTION_VIEW with the MIME type
        // for the extension and a URI from the app's FileProvider authority, while "share" yields
        // ACTION_SEND with the URI in EXTRA_STREAM.
        bridge.openfile("@alice/p.txt", "", "open");
        Intent view = waitForStarted(activity);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
        assertEquals("com.calrovik.kabala.android.fileprovider", view.getData().getAuthority());
        assertTrue(view.getData().getPath().endsWith("/p.txt"));

        bridge.openfile("@alice/p.txt", "", "share");
        Intent send = waitForStarted(activity);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith("/p.txt"));

        // the "download" op opens the file only when openfile is "true"
        bridge.kabalamobile_invoke("download", "{\"filepath\":\"@alice/p.txt\",\"datahash\":\"\",\"openfile\":\"false\"}");
        bridge.kabalamobile_invoke("download", "{\"filepath\":\"@alice/q.txt\",\"datahash\":\"\",\"openfile\":\"true\"}");
        assertTrue(waitForStarted(activity).getData().getPath().endsWith("/q.txt"));
        // Once q.txt's view intent has been taken, none remains, so the p.txt download with
        // openfile "false" started nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void uploadPickedFiles() throws Exception {
        // 6 MiB is more than the 5 MiB offset at which KabalaUploaderTest sees a resumed upload
        // begin.
        byte[] big = random(6 * 1024 * 1024);
        File bigfile = localFile("big.bin", big);
        File smallfile = localFile("small.txt", "small".getBytes());
        LoginActivity activity = loginScreen();
        KJSMobileClient bridge = bridge(activity);

        // An empty target folder gives a toast, and no chooser is started.
        bridge.startupload("");
        assertEquals("请选择上传目录", ShadowToast.getTextOfLatestToast());

        bridge.startupload("@alice/up");
        Intent choose = shadowOf(activity).getNextStartedActivity();
        assertEquals(FileChooseActivity.class.getName(), choose.getComponent().getClassName());
        // The chooser is built with the intent startupload sent and at once asks for content with
        // ACTION_GET_CONTENT.
        Activity chooser = Robolectric.buildActivity(FileChooseActivity.class, choose).setup().get();
        ShadowActivity.IntentForResult pick = shadowOf(chooser).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());

        // Two items in ClipData stand for a multi-select result: the big file first, then the
        // small one.
        ClipData picked = ClipData.newRawUri("", Uri.fromFile(bigfile));
        picked.addItem(new ClipData.Item(Uri.fromFile(smallfile)));
        Intent result = new Intent();
        result.setClipData(picked);
        long start = System.nanoTime();
        shadowOf(chooser).receiveResult(pick.intent, Activity.RESULT_OK, result);
        // the tasks are added a second apart without holding the UI thread
        assertTrue(System.nanoTime() - start < 1000000000L);
        // After the result, the chooser starts TransferAllActivity and finishes.
        assertEquals(TransferAllActivity.class.getName(), shadowOf(chooser).getNextStartedActivity().getComponent().getClassName());
        assertTrue(chooser.isFinishing());

        // Moving the main looper two seconds forward lets tasks added a second apart be queued
        // before the wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> countStatus("over") == 2);
        assertEquals(md5(big), KSpace.getnode("@alice/up/big.bin").getVersions().get(0).getDatahash());
        // 5 is the byte length of "small".
        assertEquals(5, KSpace.getnode("@alice/up/small.txt").getVersions().get(0).getDatasize());
    }

    @Test
    public void clearCacheEmptiesFoldersAndCompletedLogs() throws Exception {
        // The JVM temp folder is pointed at a fresh folder and put back in finally, so later tests
        // in the same JVM see the old value.
        String jvmtemp = System.getProperty("java.io.tmpdir");
        System.setProperty("java.io.tmpdir", folder.newFolder("jvmtemp").getPath());
        try {
            Files.write(new File(AndroidUtils.getLocalTempDir(), "t.txt").toPath(), "t".getBytes());
            Files.write(new File(AndroidUtils.getLocalDownloadDir(), "d.txt").toPath(), "d".getBytes());
            File outside = new File(folder.newFolder("outside"), "keep.txt");
            Files.write(outside.toPath(), "k".getBytes());
            // A symbolic link inside the temp folder points at a folder outside it. The clear must
            // remove the link but leave the target's file in place.
            Files.createSymbolicLink(new File(AndroidUtils.getLocalTempDir(), "link").toPath(), outside.getParentFile().toPath());
            addLog("2001", "alice", "download", "over", "/x/d.txt", "@alice/d.txt");
            addLog("2002", "alice", "download", "wait", "/x/e.txt", "@alice/e.txt");

            bridge(loginScreen()).clearclientcache();
            assertEquals(0, new File(AndroidUtils.getLocalTempDir()).list().length);
            assertTrue(outside.isFile());
            assertEquals(0, new File(AndroidUtils.getLocalDownloadDir()).list().length);
            // Completed logs are removed while waiting logs stay: one of each was seeded.
            assertEquals(0, countStatus("over"));
            assertEquals(1, countStatus("wait"));
        } finally {
            System.setProperty("java.io.tmpdir", jvmtemp);
        }
    }
}
