package com.draveto.summer;

import com.draveto.summer.core.SummerActivity;

/**
 * The activity of a window opened as an activity (FrameManagerUseActivity): its intent's string
 * extras are the window's params, and it shows the launch view until its page has loaded.
 */
public class MainActivity extends SummerActivity {
}
