/*
 * Forwards each navigation call to the Fragmentation of its host activity, which it takes in
 * onAttach. It builds its enter and exit animations from DefaultHorizontalAnimator's static
 * resources and durations as they stand at that moment. An enter animation with a positive
 * duration holds off touches on the host until notifyEnterAnimEnd lets them through again.
 */
package me.yokeyword.fragmentation;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator;

/**
 * A window fragment with a window id, started, replaced and popped through Fragmentation. Its
 * transitions are DefaultHorizontalAnimator's current animations and durations.
 */
public class SupportFragment extends Fragment implements ISupport {

    protected Fragmentation mFragmentation;
    private String mWindowId;

    public String getWindowId() {
        return mWindowId;
    }

    public void setWindowId(String windowId) {
        mWindowId = windowId;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a SupportActivity, since any other context fails this cast. The
        // navigation methods below use this field, so the fragment has to be attached before they
        // are called.
        mFragmentation = ((SupportActivity) context).getFragmentation();
    }

    @Override
    public void start(SupportFragment toFragment) {
        mFragmentation.start(this, toFragment);
    }

    @Override
    public void startWithPop(SupportFragment toFragment) {
        mFragmentation.startWithPop(this, toFragment);
    }

    @Override
    public void pop() {
        mFragmentation.pop();
    }

    @Override
    public void popTo(Class<?> targetFragmentClass, String windowId, boolean includeTargetFragment) {
        mFragmentation.popTo(targetFragmentClass, windowId, includeTargetFragment);
    }

    /**
     * The enter animation has ended: touches reach the windows again.
     */
    public void notifyEnterAnimEnd() {
        if (getActivity() != null) {
            ((SupportActivity) getActivity()).setFragmentClickable(true);
        }
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        if (getActivity() == null) {
            return null;
        }
        // Every exit takes the pop-exit animation and duration, not only an exit caused by a pop.
        if (!enter) {
            Animation animation = AnimationUtils.loadAnimation(getActivity(), DefaultHorizontalAnimator.popExits);
            animation.setDuration(DefaultHorizontalAnimator.popExitDuration);
            return animation;
        }
        Animation animation = AnimationUtils.loadAnimation(getActivity(), DefaultHorizontalAnimator.enters);
        animation.setDuration(DefaultHorizontalAnimator.duration);
        // With a zero duration no listener is set and touches are never blocked, so nothing has to
        // restore them.
        if (DefaultHorizontalAnimator.duration > 0) {
            ((SupportActivity) getActivity()).setFragmentClickable(false);
            animation.setAnimationListener(new DebounceAnimListener(this));
        }
        return animation;
    }
}
