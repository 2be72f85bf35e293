package com.calrovik.kabala.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calrovik.kabala.CloudTestBase;
import com.calrovik.kabala.api.KSdk;
import com.calrovik.kabala.utils.UtilsOfJson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class KJSMobileClientLoginTest extends CloudTestBase {

    @Test
    public void loginAsTheLoginPageDoes() throws Exception {
        KSdk.setSdkSession("", new HashMap());
        KJSMobileClient client = new KJSMobileClient(context);
        String endpoint = server.getBaseUrl().substring("http://".length());

        Map wrong = UtilsOfJson.json2map(client.loginbypassword(endpoint, "false", "alice", "wrong", ""));
        assertEquals(500L, wrong.get("code"));
        assertEquals("[401]用户名或密码错误", wrong.get("message"));
        assertEquals("", AndroidUtils.getKeyValue(context, "kabala.session"));

        Map result = UtilsOfJson.json2map(client.loginbypassword(endpoint, "false", "alice", "alice123", ""));
        assertEquals(0L, result.get("code"));
        String session = AndroidUtils.getKeyValue(context, "kabala.session");
        assertEquals("alice", UtilsOfJson.json2map(session).get("userid"));
        assertTrue(System.currentTimeMillis() - Long.parseLong(AndroidUtils.getKeyValue(context, "kabala.sestime")) < 60000);

        Map param = new HashMap();
        param.put("session", session);
        Map invoked = UtilsOfJson.json2map(client.kabalamobile_invoke("session", UtilsOfJson.map2json(param)));
        assertEquals("alice", ((Map) invoked.get("data")).get("userid"));
        assertEquals("alice", KSdk.getSdkUid());
        assertEquals(server.getBaseUrl(), KSdk.getAccessEndpoint());

        client.kabalamobile_invoke("setcfg", "{\"key\":\"login.keepsession\",\"value\":\"true\"}");
        Map cfg = UtilsOfJson.json2map(client.kabalamobile_invoke("getcfg", "{\"key\":\"login.keepsession\"}"));
        assertEquals("true", ((Map) cfg.get("data")).get("value"));
    }
}
