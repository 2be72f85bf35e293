package com.calrovik.kabala.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.calrovik.kabala.CloudTestBase;
import com.calrovik.kabala.api.KSdk;
import com.calrovik.kabala.utils.UtilsOfJson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest extends CloudTestBase {

    private Intent nextScreen() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return shadowOf(splash).getNextStartedActivity();
    }

    private void keepSession(long age) {
        context.getSharedPreferences("FirstRun", 0).edit().putBoolean("First", false).commit();
        AndroidUtils.setKeyValue(context, "login.keepsession", "true");
        AndroidUtils.setKeyValue(context, "kabala.session", UtilsOfJson.map2json(KSdk.getSdkAccessKey()));
        AndroidUtils.setKeyValue(context, "kabala.sestime", String.valueOf(System.currentTimeMillis() - age));
        KSdk.setSdkSession("", new HashMap());
    }

    @Test
    public void firstRunOpensPolicyAfterThreeSeconds() {
        Intent next = nextScreen();
        assertEquals(PolicyActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "kabalalogs/kabala.log").length() > 0);
    }

    @Test
    public void keptSessionIsRestoredAndOpensTheSsoPage() throws Exception {
        keepSession(60 * 1000);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // the three seconds pass before the restoring thread has asked for the user's org
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shadowOf(splash).peekNextStartedActivity() != null;
        });
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals("alice", KSdk.getSdkUid());
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(server.getBaseUrl() + "/main/login/ssomobile.html", next.getStringExtra("url"));
    }

    @Test
    public void sessionOlderThanSevenDaysOpensPlainLogin() {
        keepSession(8L * 24 * 60 * 60 * 1000);
        Intent next = nextScreen();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertNull(next.getStringExtra("url"));
        assertEquals("", KSdk.getSdkUid());
    }
}
