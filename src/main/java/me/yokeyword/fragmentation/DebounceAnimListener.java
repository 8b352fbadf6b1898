/*
 * Animation listener bound to one SupportFragment; it calls that fragment's notifyEnterAnimEnd
 * when an animation ends and ignores start and repeat events.
 */
package me.yokeyword.fragmentation;

import android.view.animation.Animation;

/**
 * 防抖动动画监听
 */

public class DebounceAnimListener implements Animation.AnimationListener {

    /**
     * Dereferenced without a check in onAnimationEnd, so it must be non-null.
     */
    private SupportFragment fragment;

    public DebounceAnimListener(SupportFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        fragment.notifyEnterAnimEnd();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
