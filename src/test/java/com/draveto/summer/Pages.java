/*
 * Drives Cordova's web view from the test side under Robolectric. webView digs the SystemWebView
 * out of a frame, and finish replays the page-load callbacks a real page would trigger. The exec
 * variants first start the bridge through init's gap_init prompt, then call ExposedJsApi as the
 * page's script would. init must come before every call, because the secret it returns is what
 * exec and retrieveJsMessages present. await pumps the main looper between sleeps, so work posted
 * from other threads and late answers get delivered.
 */
package com.draveto.summer;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.webkit.JsPromptResult;

import com.draveto.summer.core.FrameView;
import com.draveto.summer.core2.SuperSummerFragment;

import java.util.Objects;

import org.apache.cordova.ExposedJsApi;
import org.apache.cordova.engine.SystemWebView;
import org.robolectric.shadows.ShadowWebView;

/**
 * Plays the web view's part: a page that loads, and a page that calls a plugin as cordova.js does.
 */
public final class Pages {

    private Pages() {
    }

    public static SystemWebView webView(FrameView frame) {
        return (SystemWebView) frame.getWebContainer().getViewGroup();
    }

    public static SystemWebView webView(SuperSummerFragment window) {
        return webView(window.getFrameView());
    }

    /** Lets the main looper run until the condition holds (work on other threads included). */
    public static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // 200 rounds of 25 ms give the five seconds named in the error. The condition is tested
        // before each sleep, so one that already holds returns without idling.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowMainLooper().idle();
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("still waiting after 5 s");
        }
    }

    /** The page last asked for has loaded. */
    public static void finish(SystemWebView webView) {
        shadowMainLooper().idle();
        ShadowWebView shadow = shadowOf(webView);
        String url = shadow.getLastLoadedUrl();
        // Started then finished, in that order, for the last URL asked for; the idles before and
        // after run anything queued around the two callbacks.
        shadow.getWebViewClient().onPageStarted(webView, url, null);
        shadow.getWebViewClient().onPageFinished(webView, url);
        shadowMainLooper().idle();
    }

    /**
     * The page calls service.action with the JSON array args, under callback id "cb1". Returns
     * the answer: one sent at once comes back with the call (Cordova's encoded messages, such as
     * "S01 cb1 sblue"); a later one is run as script, cordova.callbackFromNative('cb1',...).
     */
    public static String exec(SystemWebView webView, String service, String action, String args) throws Exception {
        ShadowWebView shadow = shadowOf(webView);
        // Uses bridge mode 3. The string exec returns holds answers already queued; it is null or
        // empty when the plugin answers later.
        String answer = api(webView).exec(init(webView, 3), service, action, "cb1", args);
        shadowMainLooper().idle();
        // Falls back to the last script run on the page, where a delayed answer shows up.
        return answer == null || answer.isEmpty() ? shadow.getLastEvaluatedJavascript() : answer;
    }

    /**
     * The page calls service.action as on a device, where the call reaches the plugin on the
     * bridge's own thread, which has no looper. Answers come later, as script.
     */
    public static void execOnBridgeThread(SystemWebView webView, String service, String action, String args) throws Exception {
        int secret = init(webView, 3);
        // A plain Thread has no Looper, as on the device. join waits only for exec to return, not
        // for answers the plugin posts afterwards.
        Thread bridge = new Thread(() -> {
            try {
                api(webView).exec(secret, service, action, "cb1", args);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        bridge.start();
        bridge.join();
    }

    /**
     * The page calls service.action as cordova.js does when it polls for its answers (bridge mode
     * 0), and gathers every answer, in order, until one holds the text given.
     */
    public static String execAndPoll(SystemWebView webView, String service, String action, String args, String until)
            throws Exception {
        int secret = init(webView, 0);
        // The first answers can come back with the exec call itself; a null there becomes an empty
        // string.
        StringBuilder answers = new StringBuilder(Objects.toString(api(webView).exec(secret, service, action, "cb1", args), ""));
        await(() -> {
            try {
                // Each poll's messages are appended before searching the whole builder. answers
                // therefore keeps every message in order, and a marker split across two polls
                // still matches.
                return answers.append(Objects.toString(api(webView).retrieveJsMessages(secret, false), "")).indexOf(until) >= 0;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        return answers.toString();
    }

    /** The page starts the bridge in that mode; returns the bridge's secret. */
    private static int init(SystemWebView webView, int bridgeMode) {
        // The result's own handler does nothing; only the string the prompt handler sets is read
        // back.
        JsPromptResult init = new JsPromptResult(r -> { });
        shadowOf(webView).getWebChromeClient().onJsPrompt(webView, "file:///android_asset/www/index.html", "",
                "gap_init:" + bridgeMode, init);
        // The prompt answer is the bridge secret as decimal text; a non-numeric answer fails here
        // with NumberFormatException.
        return Integer.parseInt(init.getStringResult());
    }

    private static ExposedJsApi api(SystemWebView webView) {
        // _cordovaNative is the name under which the bridge object is registered on the web view.
        return (ExposedJsApi) shadowOf(webView).getJavascriptInterface("_cordovaNative");
    }
}
