/*
 * Base for Robolectric tests that start the launcher as a user would. Before each test it empties
 * the static SummerRes.fragmentsList, builds and shows OpenSummerActivity, takes the root window
 * and its page, and finishes that page's load. After each test it pauses, stops and destroys the
 * activity. JUnit runs this @Before ahead of a subclass's own, so subclasses can use rootPage in
 * theirs.
 */
package com.draveto.summer;

import com.draveto.summer.core2.SuperSummerFragment;
import com.draveto.summer.resource.SummerRes;

import org.apache.cordova.engine.SystemWebView;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** A test that starts the app as a user does: the launcher, with its root page loaded. */
public abstract class AppTest {

    protected ActivityController<OpenSummerActivity> controller;
    protected OpenSummerActivity activity;
    protected SuperSummerFragment root;
    protected SystemWebView rootPage;

    @Before
    public void startApp() {
        SummerRes.fragmentsList.clear();
        controller = Robolectric.buildActivity(OpenSummerActivity.class).setup();
        activity = controller.get();
        root = activity.getFragmentByWindowID("root");
        rootPage = Pages.webView(root);
        Pages.finish(rootPage);
    }

    @After
    public void stopApp() {
        controller.pause().stop().destroy();
    }
}
