/*
 * Checks start-up as a user sees it. The launcher loads index.html from the assets and keeps the
 * root view hidden until Pages.finish plays the page load. A window activity started with a url
 * extra shows a launch view beside its page until that page finishes. The first test also writes a
 * value through the YYStorage plugin and reads it back as Cordova's encoded answer, and each test
 * tears its activity down through the controller.
 */
package com.draveto.summer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.draveto.summer.core2.SuperSummerFragment;

import org.apache.cordova.engine.SystemWebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** J1: the app starts, shows its root page, and its plugins answer the page. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherShowsRootPageAndPluginsAnswerIt() throws Exception {
        ActivityController<OpenSummerActivity> controller = Robolectric.buildActivity(OpenSummerActivity.class).setup();
        OpenSummerActivity activity = controller.get();
        SuperSummerFragment root = activity.getFragmentByWindowID("root");
        SystemWebView webView = Pages.webView(root);
        shadowMainLooper().idle();

        assertEquals("file:///android_asset/www/index.html", shadowOf(webView).getLastLoadedUrl());
        // GONE while the page loads; it switches to VISIBLE once the load finishes below.
        assertEquals(View.GONE, root.getmRootView().getVisibility());
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.frame_view)).getChildCount());

        Pages.finish(webView);
        assertEquals(View.VISIBLE, root.getmRootView().getVisibility());

        Pages.exec(webView, "YYStorage", "writeConfigure", "[{\"key\":\"color\",\"value\":\"blue\"}]");
        String answer = Pages.exec(webView, "YYStorage", "getConfigure", "[{\"key\":\"color\"}]");
        // The answer ends with the encoded success message for cb1, whose string payload is blue.
        assertTrue(answer, answer.endsWith("S01 cb1 sblue"));
        controller.pause().stop().destroy();
    }

    @Test
    public void windowActivityShowsLaunchViewUntilItsUrlHasLoaded() {
        Intent intent = new Intent().putExtra("url", "html/message/win_messageList.html");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity activity = controller.get();
        ViewGroup frame = activity.findViewById(R.id.frame_view);
        SystemWebView webView = Pages.webView(activity.getFragmentByWindowID("root"));
        shadowMainLooper().idle();

        assertEquals("file:///android_asset/www/html/message/win_messageList.html", shadowOf(webView).getLastLoadedUrl());
        // Two children while loading, the page and the launch view; the launch view is removed
        // once the page finishes.
        assertEquals(2, frame.getChildCount());
        Pages.finish(webView);
        assertEquals(1, frame.getChildCount());
        controller.pause().stop().destroy();
    }
}
