package com.calrovik.kabala.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.calrovik.kabala.CloudTestBase;
import com.calrovik.kabala.android.ddshare.DDShareActivity;
import com.calrovik.kabala.android.transfer.TransferAllActivity;
import com.calrovik.kabala.api.KSdk;
import com.calrovik.kabala.api.pan.KSpace;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class ShareJobsTest extends CloudTestBase {

    private String selectPage() {
        return server.getBaseUrl() + "/pan/mobile/pages/page/file-select.html";
    }

    @Test
    public void openWithUploadsToTheChosenFolder() throws Exception {
        Uri file = Uri.fromFile(localFile("report.pdf", "pdf".getBytes()));
        FileOpenWithmeActivity open = Robolectric.buildActivity(FileOpenWithmeActivity.class, new Intent(Intent.ACTION_VIEW, file)).setup().get();
        assertEquals("report.pdf", ((TextView) open.findViewById(R.id.filename)).getText().toString());

        open.findViewById(R.id.uploader).performClick();
        ShadowActivity.IntentForResult choose = shadowOf(open).getNextStartedActivityForResult();
        assertEquals(selectPage(), choose.intent.getStringExtra("url"));
        DirChooseActivity dirchoose = Robolectric.buildActivity(DirChooseActivity.class, choose.intent).setup().get();
        assertEquals(selectPage(), shadowOf((android.webkit.WebView) dirchoose.findViewById(R.id.webview)).getLastLoadedUrl());

        bridge(dirchoose).kabalamobile_invoke("sharetome", "{\"dirpath\":\"@alice/in\"}");
        assertTrue(dirchoose.isFinishing());
        assertEquals(TransferAllActivity.class.getName(), shadowOf(dirchoose).getNextStartedActivity().getComponent().getClassName());
        waitFor(() -> countStatus("over") == 1);
        assertEquals(3, KSpace.getnode("@alice/in/report.pdf").getVersions().get(0).getDatasize());
    }

    @Test
    public void shareToAppNamesTheFilesAndUploadsThem() throws Exception {
        Uri one = Uri.fromFile(localFile("a.txt", "aa".getBytes()));
        Intent single = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_STREAM, one);
        FileShareWithmeActivity share = Robolectric.buildActivity(FileShareWithmeActivity.class, single).setup().get();
        assertEquals("a.txt", ((TextView) share.findViewById(R.id.filename)).getText().toString());

        ArrayList<Uri> uris = new ArrayList<Uri>();
        uris.add(one);
        uris.add(Uri.fromFile(localFile("b.txt", "bbb".getBytes())));
        Intent multiple = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*").putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        share = Robolectric.buildActivity(FileShareWithmeActivity.class, multiple).setup().get();
        assertEquals("a.txt等2个文件", ((TextView) share.findViewById(R.id.filename)).getText().toString());

        java.util.Map session = KSdk.getSdkAccessKey();
        KSdk.setSdkSession("", new HashMap());
        share.findViewById(R.id.btn_select_serverdir).performClick();
        assertEquals("请先打开APP登录后再选择归档", ShadowToast.getTextOfLatestToast());

        KSdk.setSdkSession(server.getBaseUrl(), session);
        share.findViewById(R.id.btn_select_serverdir).performClick();
        ShadowActivity.IntentForResult choose = shadowOf(share).getNextStartedActivityForResult();
        assertEquals(DirChooseActivity.class.getName(), choose.intent.getComponent().getClassName());
        AndroidUtils.setKeyValue(context, "sharetome_dirpath", "@alice/shared");
        long start = System.nanoTime();
        shadowOf(share).receiveResult(choose.intent, Activity.RESULT_OK, new Intent());
        // the tasks are added a second apart without holding the UI thread
        assertTrue(System.nanoTime() - start < 1000000000L);
        assertEquals(TransferAllActivity.class.getName(), shadowOf(share).getNextStartedActivity().getComponent().getClassName());
        assertTrue(share.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> countStatus("over") == 2);
        assertEquals(3, KSpace.getnode("@alice/shared/b.txt").getVersions().get(0).getDatasize());
    }

    @Test
    public void shareLinkGoesToTheShareSheet() throws Exception {
        LoginActivity login = loginScreen();
        bridge(login).kabalamobile_invoke("sharefilelink", "{\"filelink\":\"http://127.0.0.1:1/s/abc\"}");
        Intent chooser = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://127.0.0.1:1/s/abc", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("成功了", ShadowToast.getTextOfLatestToast());

        assertTrue(Robolectric.buildActivity(DDShareActivity.class).setup().get().isFinishing());
    }

    @Test
    public void localServiceRunsTheOp() throws Exception {
        bridge(loginScreen()).sendlocalservice("setcfg", "{\"key\":\"theme\",\"value\":\"dark\"}");
        Intent service = shadowOf((android.app.Application) context).getNextStartedService();
        assertNotNull(service);
        Robolectric.buildService(MyLocalService.class, service).create().startCommand(0, 1);
        waitFor(() -> "dark".equals(AndroidUtils.getKeyValue(context, "theme")));
    }
}
