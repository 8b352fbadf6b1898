/*
 * Robolectric tests for pages that drive windows through the FrameManagerUseActivity plugin, where
 * each window is its own activity. The first test follows openWin from the launcher's root page
 * into the MainActivity it starts, then uses that window's page to read its parameter, open
 * frames, run scripts and close the window. The second opens and closes frames on the launcher's
 * root window, and the third calls UMAnimation directly and reads the pending transitions. These
 * tests build their own activities and finish each root page before sending it commands.
 */
package com.draveto.summer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import com.draveto.summer.animation.UMAnimation;
import com.draveto.summer.core2.SuperSummerFragment;

import java.util.List;

import org.apache.cordova.engine.SystemWebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** J8: windows as activities, as pages ask FrameManagerUseActivity. */
@RunWith(RobolectricTestRunner.class)
public class ActivityWindowsTest {

    private static final String PAGE = WindowsTest.PAGE;

    @Test
    public void openWinStartsAWindowActivityThatShowsTheUrlWithItsPageParam() throws Exception {
        OpenSummerActivity opener = Robolectric.buildActivity(OpenSummerActivity.class).setup().get();
        SystemWebView rootPage = Pages.webView(opener.getFragmentByWindowID("root"));
        Pages.finish(rootPage);
        // A Push with subType form_right is expected to set slide_in_left as the opener's pending
        // enter transition, which is checked just below.
        Pages.exec(rootPage, "FrameManagerUseActivity", "openWin", "[{\"id\":\"w1\",\"url\":\"" + PAGE + "\","
                + "\"pageParam\":{\"a\":1},\"animation\":{\"type\":\"Push\",\"subType\":\"form_right\"}}]");
        ShadowActivity shadow = shadowOf(opener);
        // The resource id is looked up by name in the app's package, so the check follows whatever
        // id the build gives slide_in_left.
        assertEquals(opener.getResources().getIdentifier("slide_in_left", "anim", opener.getPackageName()),
                shadow.getPendingTransitionEnterAnimationResourceId());
        Intent intent = shadow.getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("w1", intent.getStringExtra("id"));

        // The window is built from the very intent openWin started, so its id extra and page
        // parameter arrive as openWin packed them.
        MainActivity window = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        SystemWebView page = Pages.webView(window.getFragmentByWindowID("root"));
        Pages.finish(page);
        assertEquals("file:///android_asset/www/" + PAGE, shadowOf(page).getLastLoadedUrl());
        assertTrue(Pages.exec(page, "FrameManagerUseActivity", "winParam", "[]").contains("{\"a\":1}"));
        // f1 has an empty position object and f2 has none at all; both are expected to open.
        Pages.exec(page, "FrameManagerUseActivity", "openFrame", "[{\"id\":\"f1\",\"url\":\"" + PAGE + "\",\"position\":{}}]");
        SystemWebView framePage = Pages.webView(window.getFragmentByWindowID("root").getFrameManager().getFrame("f1"));
        Pages.exec(page, "FrameManagerUseActivity", "openFrame", "[{\"id\":\"f2\",\"url\":\"" + PAGE + "\"}]");
        assertNotNull(window.getFragmentByWindowID("root").getFrameManager().getFrame("f2"));
        Pages.exec(page, "FrameManagerUseActivity", "execScript", "[{\"frameId\":\"f1\",\"script\":\"a()\"}]");
        assertEquals("javascript:a()", shadowOf(framePage).getLastLoadedUrl());
        // An unknown frame id toasts an error, and the script then runs in the window's own page
        // instead, as the next two checks show.
        Pages.exec(page, "FrameManagerUseActivity", "execScript", "[{\"frameId\":\"nof\",\"script\":\"b()\"}]");
        assertEquals("error frameId", ShadowToast.getTextOfLatestToast());
        assertEquals("javascript:b()", shadowOf(page).getLastLoadedUrl());

        // closeWin with another window's id leaves this window open, while an object with no id
        // closes the calling window.
        Pages.exec(page, "FrameManagerUseActivity", "closeWin", "[{\"id\":\"other\"}]");
        assertFalse(window.isFinishing());
        Pages.exec(page, "FrameManagerUseActivity", "closeWin", "[{}]");
        assertTrue(window.isFinishing());

        // A second window built from the same intent shows that an empty argument array also
        // closes the calling window.
        MainActivity other = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        SystemWebView otherPage = Pages.webView(other.getFragmentByWindowID("root"));
        Pages.finish(otherPage);
        Pages.exec(otherPage, "FrameManagerUseActivity", "closeWin", "[]");
        assertTrue(other.isFinishing());
    }

    @Test
    public void framesOfTheActivityWindowOpenAndCloseByTextOrJsonId() throws Exception {
        OpenSummerActivity activity = Robolectric.buildActivity(OpenSummerActivity.class).setup().get();
        SuperSummerFragment root = activity.getFragmentByWindowID("root");
        SystemWebView rootPage = Pages.webView(root);
        Pages.finish(rootPage);
        for (String id : new String[]{"f1", "f2"}) {
            Pages.exec(rootPage, "FrameManagerUseActivity", "openFrame", "[{\"id\":\"" + id + "\",\"url\":\"" + PAGE
                    + "\",\"position\":{\"left\":10,\"top\":20,\"width\":100,\"height\":50}}]");
        }
        // The two frames sit on top of the one child the window starts with; once both are closed
        // only that child is left.
        assertEquals(3, root.getmRootView().getChildCount());
        ViewGroup.MarginLayoutParams lp =
                (ViewGroup.MarginLayoutParams) root.getFrameManager().getFrame("f1").getView().getLayoutParams();
        // Positions are given in dp and turned into pixels by density with truncation: at density
        // 1.5, left 10 and top 20 become 15 and 30 px, and width 100 becomes 150.
        float density = activity.getResources().getDisplayMetrics().density;
        assertEquals(List.of((int) (10 * density), (int) (20 * density), (int) (100 * density), (int) (50 * density)),
                List.of(lp.leftMargin, lp.topMargin, lp.width, lp.height));
        // closeFrame takes the id either as a bare string or as an object's id member.
        Pages.exec(rootPage, "FrameManagerUseActivity", "closeFrame", "[\"f1\"]");
        Pages.exec(rootPage, "FrameManagerUseActivity", "closeFrame", "[{\"id\":\"f2\"}]");
        assertNull(root.getFrameManager().getFrame("f1"));
        assertNull(root.getFrameManager().getFrame("f2"));
        assertEquals(1, root.getmRootView().getChildCount());
    }

    @Test
    public void umAnimationPicksTheTransitionForTypeAndDirection() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        // Each row holds a type, a subType and the expected enter animation. form_left maps to
        // slide_in_right and form_top to slide_in_bottom, the opposite side, and an unknown
        // subType or type falls back to slide_in_right.
        String[][] cases = {
                {"Fade", "", "fade_in"}, {"Push", "form_left", "slide_in_right"}, {"Push", "form_top", "slide_in_bottom"},
                {"Push", "form_bottom", "slide_in_top"}, {"Push", "sideways", "slide_in_right"},
                {"MoveIn", "", "slide_in_bottom"}, {"oglFlip", "", "scale_rotate"}, {"unknown", "", "slide_in_right"}};
        for (String[] c : cases) {
            UMAnimation.setAnimation(activity, c[0], c[1]);
            // fade_in is the platform's own android.R.anim resource, while the others are looked
            // up by name in the app.
            int expected = c[2].equals("fade_in") ? android.R.anim.fade_in
                    : activity.getResources().getIdentifier(c[2], "anim", activity.getPackageName());
            assertEquals(c[0] + " " + c[1], expected, shadow.getPendingTransitionEnterAnimationResourceId());
        }
        // suckEffect is checked on its exit animation, scale; given a fourth argument it is
        // expected to enter with zoom_in instead.
        UMAnimation.setAnimation(activity, "suckEffect", "");
        assertEquals(activity.getResources().getIdentifier("scale", "anim", activity.getPackageName()),
                shadow.getPendingTransitionExitAnimationResourceId());
        UMAnimation.setAnimation(activity, "suckEffect", "", "300");
        assertEquals(activity.getResources().getIdentifier("zoom_in", "anim", activity.getPackageName()),
                shadow.getPendingTransitionEnterAnimationResourceId());
    }
}
