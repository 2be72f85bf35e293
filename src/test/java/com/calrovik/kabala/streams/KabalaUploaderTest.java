/*
 * Tests KabalaUploader against the test server: results by content hash, pause and resume, cancel
 * and restart, multipart POST parts, and parsing of KUploadObject. Event pauses or cancels once
 * the server holds a part file named "1" under any folder in server/uploads. It also records the
 * offset makeStart reports and the highest progress seen, which the resume tests compare.
 */
package com.calrovik.kabala.streams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calrovik.kabala.CloudTestBase;
import com.calrovik.kabala.api.pan.KSpace;
import com.calrovik.kabala.sdk.KUploadObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class KabalaUploaderTest extends CloudTestBase {

    /** Pauses or cancels once the server holds the first part; records where a run starts. */
    private class Event implements IProgressEvent {
        final boolean pause;
        final boolean cancel;
        /**
         * -1 means makeStart was never called.
         */
        long start = -1;
        long progress = 0;

        Event(boolean pause, boolean cancel) {
            this.pause = pause;
            this.cancel = cancel;
        }

        boolean firstPartStored() {
            for (File upload : new File(folder.getRoot(), "server/uploads").listFiles()) {
                if (new File(upload, "1").isFile()) {
                    return true;
                }
            }
            return false;
        }

        public boolean ispause() {
            return pause && firstPartStored();
        }

        public boolean iscancel() {
            return cancel && firstPartStored();
        }

        public void pause() {
        }

        public void cancel() {
        }

        public void updateProgress(long currentlength) {
            // Keeps the highest value reported, so progress never goes down.
            progress = Math.max(progress, currentlength);
        }

        public void makeStart(long currentlength) {
            start = currentlength;
        }
    }

    private static final int MiB = 1024 * 1024;

    @Test
    public void sameContentIsAHitAndTheSameFileIsSkipped() throws Exception {
        byte[] content = random(1000);
        // The same bytes at a second path are a hit, and the new node gets the content's md5. The
        // same bytes at the same path are skipped.
        assertEquals(KabalaUploader.UPLOADRESULT_DEFAULT, upload("@alice/a.bin", content));
        assertEquals(KabalaUploader.UPLOADRESULT_HIT, upload("@alice/other/b.bin", content));
        assertEquals(md5(content), KSpace.getnode("@alice/other/b.bin").getVersions().get(0).getDatahash());
        assertEquals(KabalaUploader.UPLOADRESULT_SKIP, upload("@alice/a.bin", content));
    }

    @Test
    public void pausedUploadResumesAfterItsStoredParts() throws Exception {
        byte[] content = random(12 * MiB);
        String local = localFile("big.bin", content).getPath();

        assertEquals(KabalaUploader.UPLOADRESULT_PAUSE, KabalaUploader.startUpload(local, null, "@alice/big.bin", new Event(true, false)));
        Event resumed = new Event(false, false);
        assertEquals(KabalaUploader.UPLOADRESULT_DEFAULT, KabalaUploader.startUpload(local, null, "@alice/big.bin", resumed));
        // The pause came after part "1" was stored, and the resumed run starts at 5 MiB. A 12 MiB
        // file is thus split 5 + 5 + 2, and progress past 10 MiB shows the last part was sent.
        assertEquals(5 * MiB, resumed.start);
        assertTrue(resumed.progress > 10 * MiB);
        assertEquals(md5(content), KSpace.getnode("@alice/big.bin").getVersions().get(0).getDatahash());
        assertEquals(12 * MiB, KSpace.getnode("@alice/big.bin").getVersions().get(0).getDatasize());
    }

    @Test
    public void cancelledUploadStartsOver() throws Exception {
        String local = localFile("big.bin", random(6 * MiB)).getPath();

        assertEquals(KabalaUploader.UPLOADRESULT_CANCEL, KabalaUploader.startUpload(local, null, "@alice/big.bin", new Event(false, true)));
        Event again = new Event(false, false);
        assertEquals(KabalaUploader.UPLOADRESULT_DEFAULT, KabalaUploader.startUpload(local, null, "@alice/big.bin", again));
        // Cancelling discards the stored parts, so the next run starts at 0.
        assertEquals(0, again.start);
    }

    @Test
    public void partsGoAsMultipartPostWhenTheServerAsks() throws Exception {
        // Tells the test server to ask for parts as a multipart POST.
        server.upmethod = "POST";
        byte[] content = random(6 * MiB);
        assertEquals(KabalaUploader.UPLOADRESULT_DEFAULT, upload("@alice/post.bin", content));
        assertEquals(md5(content), KSpace.getnode("@alice/post.bin").getVersions().get(0).getDatahash());
    }

    @Test
    public void uploadObjectKeepsTheServersHeadersAndForms() throws Exception {
        KUploadObject sent = new KUploadObject("{\"httpheaders\":{\"Content-Type\":\"application/octet-stream\"},"
                + "\"httpmultiforms\":{\"policy\":\"a b/c\"}}");
        assertEquals("application/octet-stream", sent.getHttpHeaders().get("Content-Type"));
        assertEquals("a b/c", sent.getHttpMultiforms().get("policy"));
        // An empty httpheaders object gives null, not an empty map.
        assertNull(new KUploadObject("{\"httpheaders\":{}}").getHttpHeaders());
    }
}
