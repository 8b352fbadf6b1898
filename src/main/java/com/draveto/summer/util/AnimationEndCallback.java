/*
 * Reports the end of an Android animation back to a Cordova caller: onAnimationEnd calls success
 * on the stored callback, and start, cancel and repeat are ignored.
 */
package com.draveto.summer.util;

import android.animation.Animator;

import org.apache.cordova.CallbackContext;

public final class AnimationEndCallback implements Animator.AnimatorListener {
    private CallbackContext callback = null;

    public AnimationEndCallback(CallbackContext cb) {
        this.callback = cb;
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // With a null callback, the listener does nothing.
        if(null != this.callback){
            this.callback.success();
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

}
