/*
 * Keeps one Fragmentation per activity, made on first request and shared by the SupportFragments
 * it hosts, plus a flag that swallows every touch while it is false. A fragment clears the flag
 * when its enter animation starts, and notifyEnterAnimEnd sets it again.
 */
package me.yokeyword.fragmentation;

import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;

import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator;
import me.yokeyword.fragmentation.anim.FragmentAnimator;

/**
 * Activity that hosts SupportFragments. While a started fragment's enter animation runs, touches
 * are held off, so a second tap cannot start another window in the middle of the transition.
 */
public class SupportActivity extends FragmentActivity {

    private Fragmentation mFragmentation;
    private FragmentAnimator mFragmentAnimator = new DefaultHorizontalAnimator();
    private boolean mFragmentClickable = true;

    public Fragmentation getFragmentation() {
        if (mFragmentation == null) {
            mFragmentation = new Fragmentation(this);
        }
        return mFragmentation;
    }

    public void setFragmentAnimator(FragmentAnimator fragmentAnimator) {
        mFragmentAnimator = fragmentAnimator;
    }

    void setFragmentClickable(boolean clickable) {
        mFragmentClickable = clickable;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While touches are held off this returns true without passing the event on, so the event
        // counts as consumed and no view sees it.
        return !mFragmentClickable || super.dispatchTouchEvent(ev);
    }
}
