/*
 * Starts the launcher activity under Robolectric and completes the root page's load with
 * Pages.finish. It then prints each window fragment, whether it is hidden, and the URL its root
 * frame's web view last loaded. Every fragment is cast to SuperSummerFragment, so a fragment of
 * any other type would fail the cast. The activity is paused, stopped and destroyed at the end.
 */
package com.draveto.summer;

import android.support.v4.app.Fragment;

import com.draveto.summer.core.FrameView;
import com.draveto.summer.core2.SuperSummerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start (README): Robolectric is the host. It builds the launcher, plays the root page's
 * load and prints the windows with each frame's loaded URL. Not part of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() {
        ActivityController<OpenSummerActivity> controller = Robolectric.buildActivity(OpenSummerActivity.class).setup();
        OpenSummerActivity activity = controller.get();
        // Finishing the root page's load first makes the root window visible, as StartTest checks,
        // before the windows are listed.
        Pages.finish(Pages.webView(activity.getFragmentByWindowID("root")));
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            SuperSummerFragment window = (SuperSummerFragment) fragment;
            System.out.println("window " + window.getWindowId() + (window.isHidden() ? " (hidden)" : " (shown)"));
            FrameView root = window.getFrameView();
            System.out.println("  frame " + root.getFrameID() + ": "
                    + shadowOf(Pages.webView(root)).getLastLoadedUrl());
        }
        controller.pause().stop().destroy();
    }
}
