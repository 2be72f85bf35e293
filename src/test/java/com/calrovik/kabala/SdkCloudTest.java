package com.calrovik.kabala;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.calrovik.kabala.api.KAccesskey;
import com.calrovik.kabala.api.KSdk;
import com.calrovik.kabala.api.KSdkHttp;
import com.calrovik.kabala.api.pan.KSpace;
import com.calrovik.kabala.api.pan.KUser;
import com.calrovik.kabala.sdk.KSpacenode;
import com.calrovik.kabala.utils.UtilsOfHttp;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SdkCloudTest extends CloudTestBase {

    private static List<String> paths(List<KSpacenode> nodes) {
        List<String> paths = new ArrayList<String>();
        for (KSpacenode node : nodes) {
            paths.add(node.getPath());
        }
        return paths;
    }

    @Test
    public void loginByAccessKeyAndUserOrgs() throws Exception {
        String keyid = KAccesskey.parseAccessKeyId(KSdk.getSdkAccessKey());
        Map session = KAccesskey.loginbyaccesskey(server.getBaseUrl(), keyid, "alice123");
        assertEquals("alice", KAccesskey.parseAccessKeyUserId(session));
        assertEquals(keyid, KAccesskey.parseAccessKeyId(session));
        try {
            KAccesskey.loginbyaccesskey(server.getBaseUrl(), keyid, "wrong");
            fail();
        } catch (Exception e) {
            assertEquals("[401]用户名或密码错误", e.getMessage());
        }

        List<Map> orgs = KUser.alluserorgs();
        assertEquals(2, orgs.size());
        assertEquals("市场部", KUser.getuserorg("bob").get("orgname"));
    }

    @Test
    public void fileCallsOnFoldersAndFiles() throws Exception {
        assertEquals("@alice/docs/2026", KSpace.domkdirs("@alice/docs/2026").getPath());
        upload("@alice/docs/b.txt", "bb".getBytes());
        upload("@alice/docs/a.txt", "aaaa".getBytes());

        List<KSpacenode> nodes = KSpace.getnodes(Arrays.asList("@alice/docs/a.txt", "@alice/missing", "@alice/docs"));
        assertEquals(Arrays.asList("@alice/docs/a.txt", "@alice/docs"), paths(nodes));
        assertTrue(nodes.get(0).isFile());
        assertEquals(4, nodes.get(0).getVersions().get(0).getDatasize());

        assertEquals(Arrays.asList("@alice/docs/2026", "@alice/docs/a.txt", "@alice/docs/b.txt"),
                paths(KSpace.listdir("@alice/docs", true, true, false, 1)));
        assertEquals(Arrays.asList("@alice/docs/a.txt", "@alice/docs/b.txt"),
                paths(KSpace.listdir("@alice/docs", true, false, false, 1)));
        assertEquals(Arrays.asList("@alice/docs/b.txt", "@alice/docs/a.txt", "@alice/docs/2026"),
                paths(KSpace.listdirsorted("@alice/docs", true, true, false, 1, "name", true)));
        assertEquals(Arrays.asList("@alice/docs/2026", "@alice/docs/b.txt", "@alice/docs/a.txt"),
                paths(KSpace.listdirsorted("@alice/docs", true, true, false, 1, "size", false)));

        assertEquals("@alice/docs/c.txt", KSpace.dorename("@alice/docs/b.txt", "c.txt").getPath());
        KSpace.domoves(Arrays.asList("@alice/docs/c.txt", "@alice/docs/2026"), Arrays.asList("@alice/old/c.txt", "@alice/old/2026"));
        assertEquals(Arrays.asList("@alice/old/2026", "@alice/old/c.txt"), paths(KSpace.listdir("@alice/old", true, true, false, 1)));
        assertNull(KSpace.getnode("@alice/docs/c.txt"));

        assertTrue(KSpace.kaskviewurl("@alice/docs/a.txt").startsWith(server.getBaseUrl() + "/download/"));

        KSpace.dodeletes(Arrays.asList("@alice/old", "@alice/docs/a.txt"));
        assertNull(KSpace.getnodes(Arrays.asList("@alice/old/c.txt", "@alice/docs/a.txt")));
        try {
            KSpace.dodelete("@alice/old");
            fail();
        } catch (Exception e) {
            assertEquals("[404]路径不存在: @alice/old", e.getMessage());
        }
    }

    @Test
    public void signedCallWithWrongSecretIsRefused() throws Exception {
        Map session = KSdk.getSdkAccessKey();
        ((Map) session.get("accesskey")).put("accesskeysecret", "not-the-secret");
        try {
            KSpace.getnode("@alice");
            fail();
        } catch (Exception e) {
            assertEquals("[403]签名错误", e.getMessage());
        }
    }

    @Test
    public void requestsGoOutAsTheServerReadsThem() throws Exception {
        String[] seen = new String[3];
        HttpServer probe = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        probe.createContext("/", exchange -> {
            seen[0] = exchange.getRequestMethod();
            seen[1] = exchange.getRequestURI().getRawQuery();
            seen[2] = exchange.getRequestHeaders().getFirst("date");
            byte[] reply = "{\"code\":0,\"data\":\"ok\"}".getBytes();
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        probe.start();
        try {
            String url = "http://127.0.0.1:" + probe.getAddress().getPort() + "/probe";
            // the local clock was an hour behind the server's at login, so signed dates are an hour ahead
            Map accesskey = (Map) KSdk.getSdkAccessKey().get("accesskey");
            accesskey.put("localtime", KAccesskey.getAccesskeyTime(KSdk.getSdkAccessKey()) - 3600);
            KSdkHttp.doPost(url, new HashMap());
            long date = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US).parse(seen[2]).getTime();
            assertTrue(seen[2], Math.abs(date - System.currentTimeMillis() - 3600 * 1000) < 60 * 1000);

            Map params = new HashMap();
            params.put("a", "1");
            UtilsOfHttp.doGet(url, null, params, 5000, 5000);
            assertEquals("GET", seen[0]);
            assertEquals("a=1", seen[1]);
        } finally {
            probe.stop(0);
        }
    }

    @Test
    public void testSessionNeedsASession() throws Exception {
        assertTrue(KSdk.testSession());
        KSdk.setSdkSession("", new HashMap());
        assertFalse(KSdk.testSession());
    }
}
