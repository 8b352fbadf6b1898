/*
 * Checks storage scopes, web-app and APK updates and the crash handler through the plugins pages
 * call. Each test gets a fresh LocalServer, started in start and closed in stop, that plays the
 * update server: tests register the version JSON and zip packages they need and hand its URLs to
 * the plugins. Answers that arrive later are caught by callAndAwait, which seeds the last
 * evaluated script with a marker and waits until something replaces it. get and put build the
 * single-object JSON argument YYStorage takes.
 */
package com.draveto.summer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.draveto.summer.application.YYSApplication;
import com.draveto.summer.control.scrollview.YYScrollView;
import com.draveto.summer.core2.SuperSummerFragment;
import com.draveto.summer.resource.SummerRes;
import com.draveto.summer.util.LoadingProgressDialog;
import com.galnovex.uap.um.activity.CrashHandler;

import java.io.File;
import java.nio.file.Files;

import org.apache.cordova.engine.SystemWebView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J9-J11, J23: storage, web-app updates and the application, as pages reach them. */
@RunWith(RobolectricTestRunner.class)
public class StorageAndUpdateTest extends AppTest {

    private LocalServer server;

    @Before
    public void start() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = new LocalServer();
    }

    @After
    public void stop() {
        server.close();
    }

    private String get(SystemWebView page, String action, String key) throws Exception {
        return Pages.exec(page, "YYStorage", action, "[{\"key\":\"" + key + "\"}]");
    }

    private String put(SystemWebView page, String action, String key, String value) throws Exception {
        return Pages.exec(page, "YYStorage", action, "[{\"key\":\"" + key + "\",\"value\":\"" + value + "\"}]");
    }

    @Test
    public void storageKeepsAppWindowAndPersistentValuesApart() throws Exception {
        // Each write answers OK with the call, in three scopes: application, window and persistent
        // configure.
        assertTrue(put(rootPage, "writeApplicationContext", "user", "ann").endsWith("S01 cb1 sOK"));
        assertTrue(put(rootPage, "writeWindowContext", "tab", "2").endsWith("S01 cb1 sOK"));
        assertTrue(put(rootPage, "writeConfigure", "theme", "dark").endsWith("S01 cb1 sOK"));
        // Opens frame f1 in the root window, so values can be read from a second page of the same
        // window.
        Pages.exec(rootPage, "FrameManager", "openFrame", "[{\"id\":\"f1\",\"url\":\"index.html\",\"position\":{}}]");
        SystemWebView framePage = Pages.webView((YYScrollView) root.getFrameManager().getFrame("f1"));

        // The application scope is shared across pages. The root page's window value is not seen
        // from the frame, which reads an empty string.
        assertTrue(get(framePage, "getApplicationContext", "user").endsWith("S01 cb1 sann"));
        assertTrue(get(rootPage, "getWindowContext", "tab").endsWith("S01 cb1 s2"));
        assertTrue(get(framePage, "getWindowContext", "tab").endsWith("S01 cb1 s"));

        // A second launcher activity still reads theme, showing that configure values outlive the
        // first activity.
        ActivityController<OpenSummerActivity> again = Robolectric.buildActivity(OpenSummerActivity.class).setup();
        SystemWebView page = Pages.webView(again.get().getFragmentByWindowID("root"));
        Pages.finish(page);
        assertTrue(get(page, "getConfigure", "theme").endsWith("S01 cb1 sdark"));
        again.pause().stop().destroy();
    }

    /** The page calls the plugin and waits for the answer that comes later. */
    private String callAndAwait(String service, String action, String args) throws Exception {
        // Evaluating the marker makes it the last evaluated script, so the wait ends only when a
        // new answer script replaces it.
        rootPage.evaluateJavascript("waiting", null);
        Pages.exec(rootPage, service, action, args);
        Pages.await(() -> !"waiting".equals(shadowOf(rootPage).getLastEvaluatedJavascript()));
        return shadowOf(rootPage).getLastEvaluatedJavascript();
    }

    @Test
    public void yyUpdateChecksStoresAndUnpacksTheWebApp() throws Exception {
        // The version JSON points downloadUrl back at this server's zip of two entries, each
        // holding its own name as text.
        server.serve("/version", "{\"version\":{\"number\":\"1.2\"},\"downloadUrl\":\"" + server.url("/www.zip") + "\"}")
                .serve("/www.zip", LocalServer.zip("index.html", "js/app.js"));
        String args = "[{\"updateUrl\":\"" + server.url("/version") + "\"}]";

        String answer = callAndAwait("YYUpdate", "checkVersion", args);
        // The first check stores 1.2 and reports no update; the request arrives with the query
        // tp=none.
        assertTrue(answer, answer.contains("{\"upt_ready\":\"false\"}"));
        assertEquals("tp=none", server.lastQuery);
        assertTrue(Pages.exec(rootPage, "YYUpdate", "getVersion", "[]").contains("{\"number\":\"1.2\"}"));

        server.serve("/version", "{\"version\":{\"number\":\"1.10\"},\"downloadUrl\":\"" + server.url("/www.zip") + "\"}");
        answer = callAndAwait("YYUpdate", "checkVersion", args);
        // 1.10 counts as newer than the stored 1.2 because parts are compared as numbers (10 over
        // 2), not as text.
        assertTrue(answer, answer.contains("{\"upt_ready\":\"true\"}"));

        answer = callAndAwait("YYUpdate", "upgrade", args);
        assertTrue(answer, answer.startsWith("cordova.callbackFromNative('cb1',true,1,"));
        // The package is unpacked under files/summercore/www, and app.js holds its own name as
        // content.
        File www = new File(activity.getFilesDir(), "summercore/www");
        assertEquals("js/app.js", new String(Files.readAllBytes(new File(www, "js/app.js").toPath())));
        assertTrue(Pages.exec(rootPage, "YYUpdate", "getVersion", "[]").contains("{\"number\":\"1.10\"}"));

        server.serve("/version", "{\"version\":{\"number\":\"2\"},\"downloadUrl\":\"" + server.url("/missing.zip") + "\"}");
        answer = callAndAwait("YYUpdate", "upgrade", args);
        // A download URL the server answers with 404 makes upgrade fail with success false and a
        // warning toast.
        assertTrue(answer, answer.startsWith("cordova.callbackFromNative('cb1',false,"));
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("警告：下载失败"));
    }

    @Test
    public void checkVersionAnswersAnUpdateOnlyForANewerServerVersion() throws Exception {
        // YYUpdate keeps the first version it is told of (3.4); XUpgrade compares with the app's (1.0)
        String[][] cases = {{"YYUpdate", "3.4", "false"}, {"YYUpdate", "2.9", "false"}, {"YYUpdate", "3.4", "false"},
                {"YYUpdate", "3.10", "true"}, {"YYUpdate", "3.4.1", "true"}, {"YYUpdate", "4", "true"},
                {"XUpgrade", "0.9", "false"}, {"XUpgrade", "1.0", "false"}, {"XUpgrade", "1.0.1", "true"}};
        // Traced for YYUpdate: 3.4 is stored on first sight and so is not newer, and 2.9 and 3.4
        // again are not either. 3.10 beats 3.4 because 10 > 4, 3.4.1 beats it by an extra part,
        // and 4 beats 3. For XUpgrade, set against 1.0, only 1.0.1 is newer.
        for (String[] c : cases) {
            server.serve("/version", "{\"version\":{\"number\":\"" + c[1] + "\"}}");
            String answer = callAndAwait(c[0], "checkVersion", "[{\"updateUrl\":\"" + server.url("/version") + "\"}]");
            assertTrue(c[0] + " " + c[1] + ": " + answer, answer.contains("{\"upt_ready\":\"" + c[2] + "\"}"));
        }
    }

    @Test
    public void xUpgradeOfSeveralPackagesCountsTheShareDone() throws Exception {
        StringBuilder entries = new StringBuilder();
        for (int v = 2; v <= 4; v++) {
            server.serve("/v" + v + ".zip", LocalServer.zip("www/index.html"));
            entries.append(v == 2 ? "" : ",").append("{\"url\":\"").append(server.url("/v" + v + ".zip"))
                    .append("\",\"versionCode\":\"").append(v).append("\",\"versionName\":\"").append(v).append(".0\"}");
        }
        // Bridge mode 0 polls, so every progress message is gathered, not only the last script.
        String answers = Pages.execAndPoll(rootPage, "XUpgrade", "upgrade",
                "[{\"showProgress\":\"false\",\"url\":[" + entries + "]}]", "\"isfinish\":\"1\"");
        // Three packages, so the share done climbs by a third each time: 33 and then 66 (100*1/3
        // and 100*2/3 in integers), then isfinish 1 after the last.
        int first = answers.indexOf("\"percent\":\"33\"");
        int second = answers.indexOf("\"percent\":\"66\"");
        assertTrue(answers, first >= 0 && first < second && second < answers.indexOf("\"isfinish\":\"1\""));
    }

    @Test
    public void xUpgradeUnpacksFullAndIncrementalUpdatesThatLaterWindowsLoad() throws Exception {
        assertTrue(Pages.exec(rootPage, "XUpgrade", "getVersion", "[]").contains("\"versionName\":\"1.0\""));
        server.serve("/v2.zip", LocalServer.zip("www/index.html", "www/a.js"))
                .serve("/v3.zip", LocalServer.zip("www/b.js"));
        String answer = callAndAwait("XUpgrade", "upgrade", "[{\"url\":\"" + server.url("/v2.zip") + "\",\"showProgress\":\"false\","
                + "\"version\":{\"versionCode\":\"2\",\"versionName\":\"2.0\"}}]");
        assertTrue(answer, answer.contains("{\"isfinish\":\"1\"}"));
        File files = activity.getFilesDir();
        // After the full update to version 2, webapplication1 holds index.html and the new package
        // sits in webapplication2, which becomes the web-app location.
        assertTrue(new File(files, "webapplication1/www/index.html").exists());
        assertTrue(new File(files, "webapplication2/www/a.js").exists());
        assertEquals(files + "/webapplication2", SummerRes.getWebAppLocation());

        answer = callAndAwait("XUpgrade", "upgrade", "[{\"url\":\"" + server.url("/v3.zip") + "\",\"showProgress\":\"false\","
                + "\"isIncremental\":true,\"version\":{\"versionCode\":\"3\",\"versionName\":\"3.0\"}}]");
        // The incremental update builds webapplication3 from version 2's a.js plus the package's
        // b.js, and leaves version 2's folder without b.js.
        assertTrue(new File(files, "webapplication3/www/a.js").exists());
        assertTrue(new File(files, "webapplication3/www/b.js").exists());
        assertFalse(new File(files, "webapplication2/www/b.js").exists());
        assertTrue(Pages.exec(rootPage, "XUpgrade", "getVersion", "[]").contains("{\"versionCode\":\"3\",\"versionName\":\"3.0\"}"));

        server.serve("/version", "{\"version\":{\"number\":\"3.1\"}}");
        answer = callAndAwait("XUpgrade", "checkVersion", "[{\"updateUrl\":\"" + server.url("/version") + "\"}]");
        // checkVersion now compares with 3.0 from the incremental upgrade, so 3.1 is newer.
        assertTrue(answer, answer.contains("{\"upt_ready\":\"true\"}"));

        Pages.exec(rootPage, "FrameManager", "openWin", "[{\"id\":\"w\",\"url\":\"index.html\"}]");
        // The window opened with id w is looked up as whide, and its page loads from the newest
        // web app rather than the assets.
        SuperSummerFragment hidden = activity.getFragmentByWindowID("whide");
        assertEquals("file://" + files + "/webapplication3/www/index.html", shadowOf(Pages.webView(hidden)).getLastLoadedUrl());

        // A fresh launcher activity also starts from webapplication3, so the chosen location
        // outlasts the activity.
        ActivityController<OpenSummerActivity> again = Robolectric.buildActivity(OpenSummerActivity.class).setup();
        assertEquals("file://" + files + "/webapplication3/www/index.html",
                shadowOf(Pages.webView(again.get().getFragmentByWindowID("root"))).getLastLoadedUrl());
        again.pause().stop().destroy();
    }

    @Test
    public void upgradeAppDownloadsTheApkAndStartsItsInstall() throws Exception {
        server.serve("/app.apk", "apk");
        rootPage.evaluateJavascript("waiting", null);
        // The call runs on a thread without a looper, as on a device, and the answer must still
        // reach the page as script.
        Pages.execOnBridgeThread(rootPage, "XUpgrade", "upgradeApp", "[{\"url\":\"" + server.url("/app.apk") + "\",\"appid\":\"demo\"}]");
        Pages.await(() -> !"waiting".equals(shadowOf(rootPage).getLastEvaluatedJavascript()));
        assertTrue(shadowOf(rootPage).getLastEvaluatedJavascript().startsWith("cordova.callbackFromNative('cb1',true,"));
        // The download's progress dialog has already been dismissed by the time the answer
        // arrives.
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingProgressDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK is saved under a name that starts with the appid followed by an underscore.
        assertTrue(new File(install.getData().getPath()).getName().startsWith("demo_"));
    }

    @Test
    public void crashLogIsWrittenOnlyWhenTheManifestAsks() throws Exception {
        // The JVM-wide default handler is saved here and restored in finally, because onCreate
        // replaces it.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        assertFalse(before instanceof CrashHandler);
        Throwable[] handedOn = new Throwable[1];
        // Set before onCreate so the CrashHandler installed there has this handler to pass crashes
        // on to; the one-slot array lets the lambda record the throwable.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn[0] = e);
        try {
            YYSApplication app = (YYSApplication) RuntimeEnvironment.getApplication();
            android.content.pm.ApplicationInfo info = shadowOf(app.getPackageManager())
                    .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
            // The showCrashLog meta-data set to true is what makes onCreate install CrashHandler;
            // calling onCreate again picks up the change.
            info.metaData = new android.os.Bundle();
            info.metaData.putString("showCrashLog", "true");
            app.onCreate();
            Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
            assertTrue(handler instanceof CrashHandler);

            IllegalStateException crash = new IllegalStateException("boom");
            handler.uncaughtException(Thread.currentThread(), crash);
            assertEquals(crash, handedOn[0]);
            // Exactly one file should appear in files/crash, holding the exception's class name
            // and message.
            File[] logs = new File(app.getFilesDir(), "crash").listFiles();
            assertEquals(1, logs.length);
            assertTrue(new String(Files.readAllBytes(logs[0].toPath())).contains("IllegalStateException: boom"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
