/*
 * Robolectric tests for the FrameManager plugin as the root page uses it. They cover single frames
 * with position, colour, page parameter, progress dialog and animation, reopening and closing
 * frames, changing their attributes, plain and sliding frame groups, scripts run in windows and
 * frames, and pull-to-refresh headers and footers. The tests search the answer string of
 * Pages.exec for status codes such as S01, and they read native callbacks from the scripts the
 * shadows record as last loaded or evaluated.
 */
package com.draveto.summer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.draveto.summer.control.scrollgroupview.YYScrollViewGroup;
import com.draveto.summer.control.scrollview.YYPagerView;
import com.draveto.summer.control.scrollview.YYScrollView;
import com.draveto.summer.control.scrollview.YYScrollViewMain;
import com.draveto.summer.util.DensityUtil;

import org.apache.cordova.engine.SystemWebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J4-J7: frames, frame groups, page parameters and scripts, pull-to-refresh, as pages ask FrameManager. */
@RunWith(RobolectricTestRunner.class)
public class FramesTest extends AppTest {

    private static final String PAGE = WindowsTest.PAGE;

    /**
     * Opens a frame at left 10, top 20, width 100 and height 50 dp and returns it. extra is
     * spliced into the JSON after position, so it must be empty or start with a comma.
     */
    private YYScrollView openFrame(String id, String extra) throws Exception {
        Pages.exec(rootPage, "FrameManager", "openFrame", "[{\"id\":\"" + id + "\",\"url\":\"" + PAGE + "\","
                + "\"position\":{\"left\":10,\"top\":20,\"width\":100,\"height\":50}" + extra + "}]");
        return (YYScrollView) root.getFrameManager().getFrame(id);
    }

    @Test
    public void openFrameShowsTheFrameWhenItsPageFinishes() throws Exception {
        YYScrollView frame = openFrame("f1", ",\"bgColor\":\"#FF0000\",\"pageParam\":{\"p\":1}");
        // A frame stays invisible until its page has finished loading.
        assertEquals(View.INVISIBLE, frame.getVisibility());
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) frame.getLayoutParams();
        // Margins and width are the dp values times density, truncated, so at density 2 they would
        // be 20, 40 and 200 px.
        float density = activity.getResources().getDisplayMetrics().density;
        assertEquals((int) (10 * density), lp.leftMargin);
        assertEquals((int) (20 * density), lp.topMargin);
        assertEquals((int) (100 * density), lp.width);
        // #FF0000 carries no alpha, so the colour comes out fully opaque as 0xFFFF0000.
        assertEquals(0xFFFF0000, ((ColorDrawable) frame.getBackground()).getColor());

        SystemWebView page = Pages.webView(frame);
        assertEquals("file:///android_asset/www/" + PAGE, shadowOf(page).getLastLoadedUrl());
        Pages.finish(page);
        assertEquals(View.VISIBLE, frame.getVisibility());
        // Finishing the frame's page both shows the frame and answers the root page's openFrame
        // callback cb1 with success.
        assertTrue(shadowOf(rootPage).getLastEvaluatedJavascript().startsWith("cordova.callbackFromNative('cb1',true,"));
        assertTrue(Pages.exec(page, "FrameManager", "frameParam", "[]").contains("{\"p\":1}"));

        // A frame opened without a position fills the width of its window.
        Pages.exec(rootPage, "FrameManager", "openFrame", "[{\"id\":\"whole\",\"url\":\"" + PAGE + "\"}]");
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, root.getFrameManager().getFrame("whole").getView().getLayoutParams().width);

        // With showProgress a dialog is up while the page loads, and it is dismissed when the page
        // finishes.
        YYScrollView animated = openFrame("f2", ",\"showProgress\":true,\"animation\":{\"type\":\"fade\",\"duration\":1}");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Pages.finish(Pages.webView(animated));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void sameIdBringsTheFrameToTheFrontAndCloseFrameTakesTextOrJson() throws Exception {
        YYScrollView first = openFrame("f1", "");
        openFrame("f2", "");
        ViewGroup window = root.getmRootView();
        // Opening an id that is already open returns the same frame and moves it to the last
        // child, which is drawn on top.
        assertEquals(openFrame("f1", ""), first);
        assertEquals(first, window.getChildAt(window.getChildCount() - 1));

        Pages.exec(rootPage, "FrameManager", "closeFrame", "[\"f1\"]");
        Pages.exec(rootPage, "FrameManager", "closeFrame", "[{\"id\":\"f2\"}]");
        // The looper is idled so that any removal closeFrame posted has run before the checks;
        // afterwards only the window's starting child is left.
        shadowMainLooper().idle();
        assertNull(root.getFrameManager().getFrame("f1"));
        assertNull(root.getFrameManager().getFrame("f2"));
        assertEquals(1, window.getChildCount());
    }

    @Test
    public void setFrameAttrChangesTheFrameOrAnswersAnError() throws Exception {
        YYScrollView frame = openFrame("f1", "");
        // rect gives x, y, w and h in dp, which the checks convert with DensityUtil.dip2px. The
        // colour and height also reach the refreshable view and the web view.
        String done = Pages.exec(rootPage, "FrameManager", "setFrameAttr",
                "[{\"id\":\"f1\",\"hidden\":\"true\",\"bgColor\":\"#00FF00\",\"rect\":{\"x\":5,\"y\":6,\"w\":70,\"h\":80}}]");
        assertTrue(done, done.contains("S01 cb1"));
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) frame.getLayoutParams();
        assertEquals(DensityUtil.dip2px(activity, 5), lp.leftMargin);
        assertEquals(DensityUtil.dip2px(activity, 6), lp.topMargin);
        assertEquals(DensityUtil.dip2px(activity, 70), lp.width);
        assertEquals(DensityUtil.dip2px(activity, 80), lp.height);
        assertEquals(0xFF00FF00, ((ColorDrawable) frame.getBackground()).getColor());
        assertEquals(0xFF00FF00, ((ColorDrawable) frame.getRefreshableView().getBackground()).getColor());
        assertEquals(DensityUtil.dip2px(activity, 80), frame.getRefreshableView().getLayoutParams().height);
        assertEquals(DensityUtil.dip2px(activity, 80), Pages.webView(frame).getLayoutParams().height);

        // An unknown frame id answers F09, with the missing id in the message.
        String answer = Pages.exec(rootPage, "FrameManager", "setFrameAttr", "[{\"id\":\"nope\"}]");
        assertTrue(answer, answer.contains("F09 cb1 ssetFrameAttr Error : not found the frame[nope]"));
    }

    @Test
    public void frameGroupShowsTheFrameAtItsIndexAndFollowsItsAttributes() throws Exception {
        // index 1 shows the second frame and sets the other frames to GONE.
        Pages.exec(rootPage, "FrameManager", "openFrameGroup", "[{\"id\":\"g1\",\"index\":1,\"frames\":"
                + "[{\"id\":\"a\",\"url\":\"" + PAGE + "\"},{\"id\":\"b\",\"url\":\"" + PAGE + "\"}]}]");
        YYScrollViewGroup group = (YYScrollViewGroup) root.getFrameManager().getFrame("g1");
        assertEquals(View.GONE, group.getChildAt(0).getVisibility());
        assertEquals(View.VISIBLE, group.getChildAt(1).getVisibility());

        // Here index arrives as a string, and it switches which child is shown.
        Pages.exec(rootPage, "FrameManager", "setFrameGroupAttr", "[{\"id\":\"g1\",\"index\":\"0\"}]");
        assertEquals(View.VISIBLE, group.getChildAt(0).getVisibility());
        assertEquals(View.GONE, group.getChildAt(1).getVisibility());
        // An index past the last frame leaves the shown child as it was, while hidden hides the
        // whole group.
        Pages.exec(rootPage, "FrameManager", "setFrameGroupAttr", "[{\"id\":\"g1\",\"index\":\"5\",\"hidden\":\"true\"}]");
        assertEquals(View.GONE, group.getVisibility());
        assertEquals(View.VISIBLE, group.getChildAt(0).getVisibility());

        Pages.exec(rootPage, "FrameManager", "closeFrameGroup", "[\"g1\"]");
        shadowMainLooper().idle();
        assertNull(root.getFrameManager().getFrame("g1"));
    }

    @Test
    public void slidingFrameGroupTellsThePageOfEachPageChange() throws Exception {
        // slide true makes the group a YYPagerView whose first child is a ViewPager, and callback
        // names the script run on each page change.
        Pages.exec(rootPage, "FrameManager", "openFrameGroup", "[{\"id\":\"g1\",\"slide\":true,\"index\":0,"
                + "\"callback\":\"changed()\",\"frames\":"
                + "[{\"id\":\"a\",\"url\":\"" + PAGE + "\"},{\"id\":\"b\",\"url\":\"" + PAGE + "\"}]}]");
        YYPagerView group = (YYPagerView) root.getFrameManager().getFrame("g1");
        ((ViewPager) group.getChildAt(0)).setCurrentItem(1);
        // Once the looper has run, the change from page 0 to page 1 is expected to load changed()
        // with previous 0, index 1 and the new frame's id b.
        shadowMainLooper().idle();
        String script = shadowOf(rootPage).getLastLoadedUrl();
        assertTrue(script, script.startsWith("javascript:try{changed({"));
        assertTrue(script, script.contains("\"previous\":0") && script.contains("\"index\":1") && script.contains("\"id\":\"b\""));
        String answer = Pages.exec(rootPage, "FrameManager", "setFrameGroupAttr", "[{\"id\":\"g1\",\"hidden\":\"true\"}]");
        assertTrue(answer, answer.contains("S01 cb1"));
    }

    @Test
    public void execScriptRunsInTheWindowOrFrameAndToastsAnUnknownOne() throws Exception {
        SystemWebView framePage = Pages.webView(openFrame("f1", ""));
        // With only winId the script loads into that window's page; with frameId as well it loads
        // into the frame's page.
        Pages.exec(rootPage, "FrameManager", "execScript", "[{\"winId\":\"root\",\"script\":\"a()\"}]");
        assertEquals("javascript:a()", shadowOf(rootPage).getLastLoadedUrl());
        Pages.exec(rootPage, "FrameManager", "execScript", "[{\"winId\":\"root\",\"frameId\":\"f1\",\"script\":\"b()\"}]");
        assertEquals("javascript:b()", shadowOf(framePage).getLastLoadedUrl());

        // An unknown window or frame only toasts an error that names the id.
        Pages.exec(rootPage, "FrameManager", "execScript", "[{\"winId\":\"nowin\",\"script\":\"c()\"}]");
        assertEquals("execScript Error : not found the win[id = 'nowin']", ShadowToast.getTextOfLatestToast());
        Pages.exec(rootPage, "FrameManager", "execScript", "[{\"winId\":\"root\",\"frameId\":\"nof\",\"script\":\"c()\"}]");
        assertEquals("execScript Error : not found the frame[id = 'nof']", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Sends one drag at x 50 from fromY to toY, as down, a move halfway, a move to the end, then
     * up, 10 ms apart; a drag from 100 to 500 moves through 300 and 500.
     */
    private static void pull(View view, float fromY, float toY) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 50, (fromY + toY) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 50, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 30, MotionEvent.ACTION_UP, 50, toY, 0));
    }

    @Test
    public void pullPastAnEdgeOrBeginAnswersTheKeptCallbackEachTime() throws Exception {
        SystemWebView page = Pages.webView(openFrame("f1", ""));
        Pages.finish(page);
        // The refresh view is three parents above the web view; its first child holds the header
        // and its second child is the footer.
        YYScrollViewMain refresh = (YYScrollViewMain) page.getParent().getParent().getParent();

        View header = ((ViewGroup) refresh.getChildAt(0)).getChildAt(0);
        Pages.exec(page, "FrameManager", "setRefreshHeaderInfo", "[{\"bgColor\":\"#123456\",\"textLoading\":\"loading\"}]");
        // Waits until the header has a background before pulling, so the header settings are in
        // place first.
        Pages.await(() -> header.getBackground() != null);
        pull(refresh, 100, 500);
        shadowMainLooper().idle();
        // A 400 px pull runs the page's callback cb1, and the last argument, true, keeps that
        // callback for the next pull.
        assertEquals("cordova.callbackFromNative('cb1',true,1,[1],true);", shadowOf(page).getLastEvaluatedJavascript());

        assertEquals(View.VISIBLE, header.getVisibility());
        assertEquals("loading", ((android.widget.TextView) header).getText().toString());
        // A marker script: if the second pull called back while loading, the marker would no
        // longer be the last evaluated script.
        page.evaluateJavascript("page's own script", null);
        pull(refresh, 100, 500);
        assertEquals("page's own script", shadowOf(page).getLastEvaluatedJavascript());

        // Ending the load hides the header, and the next pull calls the same kept callback again.
        Pages.exec(page, "FrameManager", "refreshHeaderLoadDone", "[]");
        assertEquals(View.GONE, header.getVisibility());
        pull(refresh, 100, 500);
        assertEquals("cordova.callbackFromNative('cb1',true,1,[1],true);", shadowOf(page).getLastEvaluatedJavascript());

        android.widget.TextView footer = (android.widget.TextView) refresh.getChildAt(1);
        Pages.exec(page, "FrameManager", "setRefreshFooterInfo", "[{\"bgColor\":\"#654321\",\"textLoading\":\"more\"}]");
        Pages.await(() -> footer.getBackground() != null);
        // Starting a footer load answers at once; after 100 ms of looper time the footer shows its
        // loading text with a real height.
        String answer = Pages.exec(page, "FrameManager", "refreshFooterLoadBegin", "[]");
        assertTrue(answer, answer.contains("S11 cb1 n2"));
        shadowMainLooper().idleFor(java.time.Duration.ofMillis(100));
        assertEquals(View.VISIBLE, footer.getVisibility());
        assertEquals("more", footer.getText().toString());
        assertTrue(footer.getHeight() > 0);
    }
}
