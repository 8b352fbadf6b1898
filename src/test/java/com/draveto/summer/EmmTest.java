/*
 * Robolectric tests for the UMEMMService calls a page makes through the XService plugin: sign-in,
 * app lists, user settings, and installing, opening and removing web apps. Every request goes
 * through call(), which adds done() and failed() callbacks to the arguments and reads the answer
 * back from the script the service loads into the root page. A LocalServer serves the app
 * archives. Before each test the signed-in user is cleared and the service's config is written,
 * which happens after AppTest has started the launcher.
 */
package com.draveto.summer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.content.Intent;

import com.draveto.summer.core2.SuperSummerFragment;
import com.galnovex.emm.config.EMMSDKConfig;
import com.galnovex.uap.um.runtime.UMEMMService;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J20, J21: enterprise apps through UMEMMService, as pages reach it with XService "call". */
@RunWith(RobolectricTestRunner.class)
public class EmmTest extends AppTest {

    private LocalServer server;

    @Before
    public void start() throws Exception {
        // Cleared first so that no user left over from an earlier test counts as signed in.
        EMMSDKConfig.setUserId("");
        server = new LocalServer();
        call("writeConfig", "{\"host\":\"127.0.0.1\",\"port\":\"8080\"}");
    }

    @After
    public void stop() {
        server.close();
    }

    /** Calls UMEMMService.method; returns what reached the page's callback done(), as JSON. */
    private JSONObject call(String method, String params) throws Exception {
        // Blanking the page first means the last loaded URL read below can only be this call's
        // answer, never one left by an earlier call.
        rootPage.loadUrl("about:blank");
        JSONObject args = new JSONObject(params).put("callback", "done()").put("error", "failed()");
        Pages.exec(rootPage, "XService", "call", "[\"UMEMMService." + method + "\"," + args + "]");
        String script = shadowOf(rootPage).getLastLoadedUrl();
        String prefix = "javascript:try{done(";
        // The JSON is the text between the prefix and the last )}catch, so
        // javascript:try{done({"code":"1"})}catch... gives {"code":"1"}. An answer through
        // failed(), or no answer yet, gives null.
        return script.startsWith(prefix) ? new JSONObject(script.substring(prefix.length(), script.lastIndexOf(")}catch"))) : null;
    }

    private JSONObject install(String appid, String version) throws Exception {
        server.serve("/" + appid + ".zip", LocalServer.zip("index.html"));
        call("installWebApp", "{\"appid\":\"" + appid + "\",\"version\":\"" + version + "\",\"downloadURL\":\""
                + server.url("/" + appid + ".zip") + "\"}");
        // The install answers after the call returns, so this waits until the blank page call()
        // loaded is replaced by a javascript: script, then parses it the same way.
        Pages.await(() -> shadowOf(rootPage).getLastLoadedUrl().startsWith("javascript:"));
        String script = shadowOf(rootPage).getLastLoadedUrl();
        return new JSONObject(script.substring("javascript:try{done(".length(), script.lastIndexOf(")}catch")));
    }

    @Test
    public void signInAndAppListsMarkWhatIsInstalled() throws Exception {
        // A good registration answers code 1 and makes ann the signed-in user. A bad password
        // answers statuscode 2, and a missing username answers statuscode 1.
        JSONObject registered = call("registerDevice", "{\"username\":\"ann\",\"password\":\"pw\",\"companyId\":\"c1\"}");
        assertEquals(1, registered.getJSONObject("result").getJSONObject("data").getInt("code"));
        assertEquals("ann", EMMSDKConfig.getUserId());
        JSONObject refused = call("registerDevice", "{\"username\":\"ann\",\"password\":\"bad\"}");
        assertEquals("error", refused.getString("status"));
        assertEquals(2, refused.getInt("statuscode"));
        assertEquals(1, call("registerDevice", "{\"password\":\"pw\"}").getInt("statuscode"));
        assertEquals("https://127.0.0.1:8080", call("autofind", "{\"companyId\":\"c1\"}")
                .getJSONObject("result").getJSONObject("data").getString("url"));

        install("a1", "1");
        // a1 is installed at version 1 but listed at 2, and a2 is listed without being installed;
        // the isupdate and installed flags below reflect exactly that.
        call("updateUserApps", "{\"categoryname\":\"work\",\"apps\":[{\"appid\":\"a1\",\"version\":\"2\"},{\"appid\":\"a2\",\"version\":\"1\"}]}");
        JSONArray apps = call("getUserCommonApps", "{\"categoryname\":\"work\"}")
                .getJSONObject("result").getJSONObject("data").getJSONObject("appdata").getJSONArray("apps");
        assertEquals("true", apps.getJSONObject(0).getString("isupdate"));
        assertEquals("true", apps.getJSONObject(0).getString("installed"));
        assertEquals("false", apps.getJSONObject(1).getString("isupdate"));
        assertEquals("false", apps.getJSONObject(1).getString("installed"));

        // getSystemApps groups the same apps under their category name, and getSystemAppById
        // narrows the list to the one app asked for.
        JSONArray groups = call("getSystemApps", "{}").getJSONObject("result").getJSONObject("data").getJSONArray("appdata");
        assertEquals("work", groups.getJSONObject(0).getString("appgroupname"));
        assertEquals("true", groups.getJSONObject(0).getJSONArray("apps").getJSONObject(0).getString("installed"));
        JSONArray one = call("getSystemAppById", "{\"appid\":\"a2\"}").getJSONObject("result").getJSONObject("data")
                .getJSONArray("appdata").getJSONObject(0).getJSONArray("apps");
        assertEquals(1, one.length());
        assertEquals("a2", one.getJSONObject(0).getString("appid"));
        assertEquals(2, call("getApps", "{}").getJSONArray("apps").length());
        assertEquals(2, call("getRecommendedApps", "{\"categoryname\":\"work\"}").getJSONObject("result")
                .getJSONObject("data").getJSONObject("appdata").getJSONArray("apps").length());

        call("modifyAvatar", "{\"imagepath\":\"/a.png\"}");
        assertEquals("/a.png", call("getUserInfo", "{}").getJSONObject("result").getJSONObject("data").getString("avatar"));
        // A password and repassword that differ are refused; the matching pair below sets the
        // password the later login uses.
        assertEquals("error", call("modifyPassword", "{\"password\":\"x\",\"repassword\":\"y\"}").getString("status"));
        call("modifyPassword", "{\"password\":\"new\",\"repassword\":\"new\"}");
        call("feedback", "{\"detail\":\"nice\",\"contacts\":\"ann@example.org\"}");
        assertEquals("nice", call("getDocs", "{}").getJSONObject("result").getJSONObject("data")
                .getJSONArray("docs").getJSONObject(0).getString("detail"));

        // After logout, getUserInfo refuses with a not-signed-in statuscode, and logging in with
        // the new password restores ann.
        call("logout", "{}");
        assertEquals("", EMMSDKConfig.getUserId());
        assertEquals("not signed in", call("getUserInfo", "{}").getString("statuscode"));
        assertEquals(1, call("login", "{\"username\":\"ann\",\"password\":\"new\"}")
                .getJSONObject("result").getJSONObject("data").getInt("code"));
        assertEquals("ann", EMMSDKConfig.getUserId());
    }

    @Test
    public void appListsOfAnAnswerWithoutAppsPassUnchanged() throws Exception {
        for (String answer : new String[]{"{\"msg\":\"denied\"}", "{\"data\":{\"msg\":\"denied\"}}"}) {
            // An answer with no app list, whether at the top or under data, passes through both
            // callbacks unchanged, while chooseAppCallBackJson gives an empty object.
            assertEquals(answer, UMEMMService.sysAppCallBackJson(new JSONObject(answer)).toString());
            assertEquals(answer, UMEMMService.userAppCallBackJson(new JSONObject(answer)).toString());
            assertEquals("{}", UMEMMService.chooseAppCallBackJson(new JSONObject(answer), "a1").toString());
        }
    }

    @Test
    public void webAppsInstallOpenAndRemove() throws Exception {
        JSONObject installed = install("demo", "1");
        assertEquals("1", installed.getString("code"));
        assertTrue(new File(activity.getFilesDir(), "emmapps/demo/1/www/index.html").exists());
        assertTrue(UMEMMService.getAppStatusById("demo"));
        assertEquals("demo", call("getLocalApp", "{}").getJSONArray("apps").getJSONObject(0).getString("appid"));

        call("openWebApp", "{\"appid\":\"demo\",\"homepage\":\"index.html\"}");
        // Before anyone signs in, opening an app is refused with a toast.
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());

        call("registerDevice", "{\"username\":\"bob\",\"password\":\"pw\"}");
        call("openWebApp", "{\"appid\":\"nope\",\"homepage\":\"index.html\"}");
        // An app that is not installed is refused through failed(), so call() returned null and
        // the test reads the script directly.
        String refused = shadowOf(rootPage).getLastLoadedUrl();
        assertTrue(refused, refused.startsWith("javascript:try{failed({'err_msg':\"应用未安装\"})"));
        assertEquals("{}", call("openWebApp", "{\"appid\":\"demo\",\"homepage\":\"index.html\",\"animation\":{\"type\":\"push\"}}").toString());
        // The looper is idled first so that anything the open posted has run before the window
        // demoroothide is looked up.
        shadowMainLooper().idle();
        SuperSummerFragment app = activity.getFragmentByWindowID("demoroothide");
        assertEquals("push", app.getParam().getJSONObject("animation").getString("type"));
        assertTrue(shadowOf(Pages.webView(app)).getLastLoadedUrl().endsWith("/emmapps/demo/1/www/index.html"));

        // loadWebApp starts an activity rather than a window; an OpenSummerActivity built from
        // that intent loads the installed index into its root page by file URL.
        UMEMMService.loadWebApp(activity, new JSONObject().put("appid", "demo").put("homepage", "index.html"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        OpenSummerActivity opened = Robolectric.buildActivity(OpenSummerActivity.class, intent).setup().get();
        assertEquals("file://" + activity.getFilesDir() + "/emmapps/demo/1/www/index.html",
                shadowOf(Pages.webView(opened.getFragmentByWindowID("root"))).getLastLoadedUrl());

        JSONObject removed = call("removeWebApp", "{\"appid\":\"demo\"}");
        assertEquals("1", removed.getString("code"));
        assertFalse(new File(activity.getFilesDir(), "emmapps/demo").exists());
        assertFalse(UMEMMService.getAppStatusById("demo"));
        // Removing an app that is no longer there answers code 0.
        assertEquals("0", call("removeWebApp", "{\"appid\":\"demo\"}").getString("code"));
    }
}
