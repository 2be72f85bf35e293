package com.calrovik.kabala;

import android.content.Context;

import com.calrovik.kabala.android.transfer.TransferObject;
import com.calrovik.kabala.android.transfer.TransferTask;
import com.calrovik.kabala.api.KAcesskey;
import com.calrovik.kabala.api.KSdk;
import com.calrovik.kabala.streams.KabalaUploader;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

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
        server = new CloudServer(folder.newFolder("server").getPath(), 0, "stubs/server/users.txt");
        login("alice", "alice123");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected Map login(String userid, String password) throws Exception {
        Map session = KAcesskey.loginbypassword(server.getBaseUrl(), userid, password, "");
        KSdk.setSdkSession(KAcesskey.getAccessEndpoint(session), session);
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
}
