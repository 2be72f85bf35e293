package com.calrovik.kabala.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.calrovik.kabala.CloudTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends CloudTestBase {

    private static ShadowWebView web(Activity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.webview));
    }

    @Test
    public void policyAgreeIsRememberedAndDisagreeCloses() {
        PolicyActivity policy = Robolectric.buildActivity(PolicyActivity.class).setup().get();
        policy.findViewById(R.id.btn_agree).performClick();
        assertFalse(context.getSharedPreferences("FirstRun", 0).getBoolean("First", true));
        assertEquals(LoginActivity.class.getName(), shadowOf(policy).getNextStartedActivity().getComponent().getClassName());

        policy = Robolectric.buildActivity(PolicyActivity.class).setup().get();
        policy.findViewById(R.id.btn_disagree).performClick();
        assertTrue(policy.isFinishing());
        assertEquals(null, shadowOf(policy).getNextStartedActivity());
    }

    @Test
    public void loginLoadsTheGivenUrlElseTheBundledPage() {
        assertEquals("file:///android_asset/login.html", web(loginScreen()).getLastLoadedUrl());
        Intent sso = new Intent(context, LoginActivity.class).putExtra("url", "http://127.0.0.1:1/main/login/ssomobile.html");
        assertEquals("http://127.0.0.1:1/main/login/ssomobile.html", web(Robolectric.buildActivity(LoginActivity.class, sso).setup().get()).getLastLoadedUrl());
    }

    @Test
    public void redirectOpensAWebPageThatGoesBackInItsHistory() throws Exception {
        LoginActivity login = loginScreen();
        bridge(login).kabalamobile_invoke("redirect", "{\"url\":\"/main/index.html\"}");
        Intent page = shadowOf(login).getNextStartedActivity();
        assertEquals(WebPageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(server.getBaseUrl() + "/main/index.html", page.getStringExtra("url"));

        WebPageActivity webpage = Robolectric.buildActivity(WebPageActivity.class, page).setup().get();
        assertEquals(server.getBaseUrl() + "/main/index.html", web(webpage).getLastLoadedUrl());
        web(webpage).setCanGoBack(true);
        assertTrue(webpage.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("javascript:doBack()", web(webpage).getLastEvaluatedJavascript());
        assertEquals(1, web(webpage).getGoBackInvocations());

        bridge(webpage).alert("已保存");
        assertEquals("已保存", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newPageWithReturnAndMore() throws Exception {
        LoginActivity login = loginScreen();
        bridge(login).kabalamobile_invoke("newpage", "{\"url\":\"/p.html\",\"title\":\"详情\",\"showmore\":true}");
        Intent page = shadowOf(login).getNextStartedActivity();
        ReturnPageActivity returnpage = Robolectric.buildActivity(ReturnPageActivity.class, page).setup().get();
        assertEquals(server.getBaseUrl() + "/p.html", web(returnpage).getLastLoadedUrl());
        assertEquals("详情", ((TextView) returnpage.findViewById(R.id.title)).getText().toString());
        assertEquals(View.VISIBLE, returnpage.findViewById(R.id.imgmore).getVisibility());

        returnpage.findViewById(R.id.imgmore).performClick();
        assertTrue(web(returnpage).getLastLoadedUrl().contains("\"op\":\"pagemore\""));
        returnpage.findViewById(R.id.imgreturn).performClick();
        assertTrue(web(returnpage).getLastLoadedUrl().contains("\"op\":\"pageclose\""));
        assertTrue(returnpage.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(returnpage).getResultCode());

        bridge(login).kabalamobile_invoke("newlocalpage", "{\"title\":\"隐私政策\",\"showmore\":false}");
        returnpage = Robolectric.buildActivity(ReturnPageActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        assertEquals("隐私政策", ((TextView) returnpage.findViewById(R.id.title)).getText().toString());
        assertEquals(View.INVISIBLE, returnpage.findViewById(R.id.imgmore).getVisibility());
    }

    @Test
    public void logoutClearsTheSessionAndOpensLogin() {
        AndroidUtils.setKeyValue(context, "kabala.session", "{\"userid\":\"alice\"}");
        LoginActivity login = loginScreen();
        bridge(login).destory();
        assertEquals("", AndroidUtils.getKeyValue(context, "kabala.session"));
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }
}
