/*
 * Robolectric tests that drive FrameManager calls through Pages.exec from a page's web view, then
 * check the windows that result. Each window is checked three ways: its hidden twin, looked up by
 * fragment tag; its shown fragment, looked up by window id; and the ordered ids in the static
 * SummerRes.fragmentsList. open builds a window and returns the hidden twin, and openShown also
 * finishes the page load so a window asked to show appears in that list. After any close or
 * replacement, the tests idle the main looper so queued fragment work has run before they assert.
 */
package com.draveto.summer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.draveto.summer.control.tabbar.YYPTabbar;
import com.draveto.summer.core2.SuperSummerFragment;
import com.draveto.summer.resource.SummerRes;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;
import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator;

import org.apache.cordova.engine.SystemWebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** J2, J3, J22, J24: windows opened, shown and closed as pages ask FrameManager. */
@RunWith(RobolectricTestRunner.class)
public class WindowsTest extends AppTest {

    /**
     * The same page is loaded by the notification intent, so the last test compares its url
     * against this constant too.
     */
    static final String PAGE = "html/message/win_messageList.html";
    /**
     * Prefix of the hidden twins' fragment tags.
     */
    private static final String CLASS = SuperSummerFragment.class.getName();

    private SuperSummerFragment hidden(String id) {
        // The tag is the class name, the window id and "hideframe"; this gives null once the
        // window has been closed with its twin.
        return (SuperSummerFragment) activity.getSupportFragmentManager().findFragmentByTag(CLASS + id + "hideframe");
    }

    /** The page asks for a window; returns it as built, hidden. */
    private SuperSummerFragment open(SystemWebView page, String id, String extra) throws Exception {
        // The extra text is pasted inside the window's JSON object, so it must start with a comma:
        // ",\"show\":true" gives [{"id":"w1","url":"html/...","show":true}].
        Pages.exec(page, "FrameManager", "openWin", "[{\"id\":\"" + id + "\",\"url\":\"" + PAGE + "\"" + extra + "}]");
        return hidden(id);
    }

    /** Opens a window that shows when its page has loaded; returns its page. */
    private SystemWebView openShown(SystemWebView page, String id, String extra) throws Exception {
        // show is put first, so the caller's extra only adds keys after it.
        SystemWebView opened = Pages.webView(open(page, id, ",\"show\":true" + extra));
        // Finishing the load is what moves a window that asked to show into
        // SummerRes.fragmentsList, as the first test checks.
        Pages.finish(opened);
        return opened;
    }

    /**
     * The ids in list order, the root first; the tests compare the whole list, so order and
     * duplicates both count.
     */
    private List<String> shownIds() {
        List<String> ids = new ArrayList<String>();
        for (SupportFragment fragment : SummerRes.fragmentsList) {
            ids.add(fragment.getWindowId());
        }
        return ids;
    }

    @Test
    public void openWinBuildsHiddenWindowAndShowsItWhenItsPageFinishes() throws Exception {
        SuperSummerFragment hidden = open(rootPage, "w1", ",\"show\":true,\"pageParam\":{\"k\":\"v\"}");
        assertTrue(hidden.isHidden());
        SystemWebView page = Pages.webView(hidden);
        assertEquals("file:///android_asset/www/" + PAGE, shadowOf(page).getLastLoadedUrl());
        // While only the hidden twin exists, the lookup by window id finds nothing.
        assertNull(activity.getFragmentByWindowID("w1"));

        Pages.finish(page);
        SuperSummerFragment shown = activity.getFragmentByWindowID("w1");
        assertFalse(shown.isHidden());
        assertEquals(View.VISIBLE, shown.getView().getVisibility());
        assertEquals(List.of("root", "w1"), shownIds());
        // winParam run from the window's own page is expected to give back the pageParam passed to
        // openWin.
        assertTrue(Pages.exec(page, "FrameManager", "winParam", "[]").contains("{\"k\":\"v\"}"));
    }

    @Test
    public void createdWindowWaitsForShowWinAndProgressLastsUntilItsPageLoads() throws Exception {
        // With no show key, the window stays hidden after loading until its page calls showWin.
        SuperSummerFragment hidden = open(rootPage, "w1", ",\"showProgress\":true");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        SystemWebView page = Pages.webView(hidden);
        Pages.finish(page);
        // The progress dialog is expected to close when the page finishes, not when the window
        // shows.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(activity.getFragmentByWindowID("w1"));

        Pages.exec(page, "FrameManager", "showWin", "[{}]");
        assertNotNull(activity.getFragmentByWindowID("w1"));
        // A second showWin must not add w1 to the list twice.
        Pages.exec(page, "FrameManager", "showWin", "[{}]");
        assertEquals(List.of("root", "w1"), shownIds());

        // another activity's window: the progress shows on that activity
        ActivityController<OpenSummerActivity> later = Robolectric.buildActivity(OpenSummerActivity.class).setup();
        // The root page of the new activity has to finish loading before it can open windows.
        SystemWebView laterPage = Pages.webView(later.get().getFragmentByWindowID("root"));
        Pages.finish(laterPage);
        open(laterPage, "w2", ",\"showProgress\":true");
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // The dialog's context wraps the activity the opening page belongs to, not the first
        // activity.
        assertSame(later.get(), ((ContextWrapper) progress.getContext()).getBaseContext());
        // Tears down the extra activity so it does not outlive the test.
        later.pause().stop().destroy();
    }

    @Test
    public void webPageWindowShowsWithoutBeingAskedAndAnimationGoesToTheTransitions() throws Exception {
        // The extra repeats url with a web address and carries no show key; the window is still
        // expected to show once its page finishes. The duration is given as a string.
        SuperSummerFragment hidden = open(rootPage, "web", ",\"url\":\"https://example.org/\","
                + "\"animation\":{\"type\":\"push\",\"subType\":\"from_right\",\"duration\":\"200\"}");
        Pages.finish(Pages.webView(hidden));
        assertNotNull(activity.getFragmentByWindowID("web"));
        // push with subType from_right is expected to select the right-side enter animation, and
        // the duration string "200" to arrive as the number 200.
        assertEquals(SummerRes.anim.h_movein_fragment_enter_right, DefaultHorizontalAnimator.enters);
        assertEquals(200, DefaultHorizontalAnimator.duration);
    }

    @Test
    public void notKeptWindowReplacesTheCurrentOne() throws Exception {
        SystemWebView first = openShown(rootPage, "w1", "");
        // isKeep false makes w2 take w1's place, so [root, w1] becomes [root, w2] rather than
        // [root, w1, w2].
        SystemWebView second = openShown(first, "w2", ",\"isKeep\":false");
        // The replacement is queued on the main looper, so it is run before the list is read.
        shadowMainLooper().idle();
        assertEquals(List.of("root", "w2"), shownIds());
        assertNull(activity.getFragmentByWindowID("w1"));

        // With create false and no page finish, w3 is still expected in the list after idling,
        // replacing w2 the same way.
        open(second, "w3", ",\"create\":false,\"isKeep\":false");
        shadowMainLooper().idle();
        assertEquals(List.of("root", "w3"), shownIds());
        assertNull(activity.getFragmentByWindowID("w2"));
        // Closing from w3's own page should leave only the root.
        Pages.exec(Pages.webView(activity.getFragmentByWindowID("w3")), "FrameManager", "closeWin", "[{}]");
        shadowMainLooper().idle();
        assertEquals(List.of("root"), shownIds());
    }

    @Test
    public void closeWinWithoutIdClosesTheCurrentWindowAndItsHiddenTwin() throws Exception {
        SystemWebView page = openShown(rootPage, "w1", "");
        // An empty argument object closes the window whose page made the call.
        Pages.exec(page, "FrameManager", "closeWin", "[{}]");
        shadowMainLooper().idle();
        assertEquals(List.of("root"), shownIds());
        assertNull(activity.getFragmentByWindowID("w1"));
        // Closing also removes the hidden twin, not only the shown fragment.
        assertNull(hidden("w1"));
    }

    @Test
    public void closeToWinGoesBackToThatWindow() throws Exception {
        SystemWebView first = openShown(rootPage, "w1", "");
        SystemWebView second = openShown(first, "w2", "");
        openShown(second, "w3", "");
        assertEquals(List.of("root", "w1", "w2", "w3"), shownIds());

        // Called from w2's page while w3 is on top: w3 and w2 are both closed, and w1 stays shown.
        Pages.exec(second, "FrameManager", "closeToWin", "[{\"id\":\"w1\"}]");
        shadowMainLooper().idle();
        assertEquals(List.of("root", "w1"), shownIds());
        assertNull(activity.getFragmentByWindowID("w3"));
        assertNotNull(activity.getFragmentByWindowID("w1"));

        // Asking to close "root" from w1's page is expected to return to the root alone, with the
        // fragment back stack emptied.
        Pages.exec(first, "FrameManager", "closeWin", "[{\"id\":\"root\"}]");
        shadowMainLooper().idle();
        assertEquals(List.of("root"), shownIds());
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void tabbarWindowGetsItsFramesAndTabsThatTellItsPage() throws Exception {
        // A tab bar window with one child frame, tf, given a position.
        SuperSummerFragment hidden = open(rootPage, "tabs", ",\"show\":true,\"type\":\"tabbartype\",\"frames\":"
                + "[{\"id\":\"tf\",\"url\":\"index.html\",\"position\":{\"top\":0}}]");
        // The frames are added through the main looper, so it is run before getFrame.
        shadowMainLooper().idle();
        assertNotNull(hidden.getFrameManager().getFrame("tf"));
        SystemWebView page = Pages.webView(hidden);
        Pages.finish(page);
        SuperSummerFragment shown = activity.getFragmentByWindowID("tabs");
        // The tab bar is expected as the last child of the window's root view, with two tabs.
        YYPTabbar bar = (YYPTabbar) shown.getmRootView().getChildAt(shown.getmRootView().getChildCount() - 1);
        assertEquals(2, bar.getChildCount());

        View second = bar.getChildAt(1);
        // A down and an up at the same time and point (5, 5) make a click on the second tab.
        long now = SystemClock.uptimeMillis();
        second.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        second.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowMainLooper().idle();
        // The clicked tab's index, 1, is passed to the window's page as a javascript url.
        assertEquals("javascript:tabbarClickListener(1)", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void fullScreenWindowTintsTheStatusBarAndClosingItRestoresTheStyleBelow() throws Exception {
        SystemWebView first = openShown(rootPage, "w1", ",\"statusBarStyle\":\"light\"");
        SystemWebView second = openShown(first, "w2", ",\"fullScreen\":\"true\",\"statusBarStyle\":\"dark\"");
        // Runs main-looper work queued up to 600 ms ahead, so the status bar styling is applied
        // before the flags are read.
        shadowMainLooper().idleFor(java.time.Duration.ofMillis(600));
        View decor = activity.getWindow().getDecorView();
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0);
        // The full-screen window's "dark" style is expected to give the light-status-bar flag,
        // combined with the layout-fullscreen flag.
        assertEquals(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN, decor.getSystemUiVisibility());

        Pages.exec(second, "FrameManager", "closeWin", "[{}]");
        shadowMainLooper().idle();
        // After w2 closes, w1's "light" style is expected to drop the light-status-bar flag while
        // layout-fullscreen stays set.
        assertEquals(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN, decor.getSystemUiVisibility());
    }

    @Test
    public void notificationIntentOpensTheMessageList() {
        // An intent carrying accountID "a1" is expected to open the message list window hidden,
        // with the account in its pageParam.
        controller.newIntent(new Intent().putExtra("accountID", "a1"));
        shadowMainLooper().idle();
        SuperSummerFragment messages = hidden("win_messageList");
        assertTrue(messages.getParam().optJSONObject("pageParam").toString().contains("\"accountID\":\"a1\""));
        assertEquals("file:///android_asset/www/" + PAGE, shadowOf(Pages.webView(messages)).getLastLoadedUrl());
    }
}
