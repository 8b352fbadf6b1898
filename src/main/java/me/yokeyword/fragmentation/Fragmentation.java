/*
 * Drives the support FragmentManager for SupportFragment's navigation. start pushes a fragment
 * onto the back stack in its parent's container, and startWithPop swaps one window for another.
 * pop and popTo go back by back-stack name, and startHideFragment preloads a fragment hidden. Each
 * start first releases views taken over from hidden fragments. It then runs pending transactions
 * so the new view exists, makes that view visible and updates SummerRes.fragmentsList.
 */
package me.yokeyword.fragmentation;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentViewAccess;
import android.view.View;

import com.draveto.summer.resource.SummerRes;

/**
 * Fragment transactions behind SupportFragment's navigation. A started fragment is tagged, and its
 * back-stack entry named, class name + window id; a hidden one class name + window id + "frame".
 * SummerRes.fragmentsList follows the shown windows: start appends, startWithPop replaces (for
 * a hidden window, the window shown from it, when there is one). Pops run once the current
 * message is done, so the code that closes a window first updates the list.
 */
public class Fragmentation {

    private final SupportActivity mActivity;

    Fragmentation(SupportActivity activity) {
        mActivity = activity;
    }

    /**
     * Class com.x.Page with window id "main" gives "com.x.Pagemain", so the same class in another
     * window gets another tag.
     */
    static String tagOf(Class<?> cls, String windowId) {
        return cls.getName() + windowId;
    }

    private FragmentManager manager() {
        return mActivity.getSupportFragmentManager();
    }

    /**
     * Adds the fragment hidden, off the back stack; it is shown later by starting another
     * fragment on its view.
     */
    public void startHideFragment(int containerId, SupportFragment fragment) {
        manager().beginTransaction()
                .add(containerId, fragment, tagOf(fragment.getClass(), fragment.getWindowId()) + "frame")
                .hide(fragment)
                .commitAllowingStateLoss();
        // Runs the transaction at once, so the fragment is attached before this returns.
        manager().executePendingTransactions();
    }

    public void remove(String tag) {
        Fragment fragment = manager().findFragmentByTag(tag);
        if (fragment != null) {
            // The removal is committed but not run at once; a tag that finds nothing is ignored.
            manager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    void start(SupportFragment from, SupportFragment to) {
        releaseTakenViews();
        String tag = tagOf(to.getClass(), to.getWindowId());
        // The new fragment goes into the container that holds from, and its back-stack entry
        // carries its tag so popTo can find it by name.
        manager().beginTransaction()
                .add(from.getId(), to, tag)
                .addToBackStack(tag)
                .commitAllowingStateLoss();
        showStarted(to);
        // Appended after the transaction has run, so the list's last element is the window just
        // shown.
        SummerRes.fragmentsList.addLast(to);
    }

    void startWithPop(SupportFragment from, SupportFragment to) {
        releaseTakenViews();
        // a hidden window stands for the window shown from it (its tag less "hideframe")
        Fragment shown = manager().findFragmentByTag(from.getTag().split("hideframe")[0]);
        if (shown instanceof SupportFragment) {
            from = (SupportFragment) shown;
        }
        // The container is read after from may have been replaced, so to goes where the shown
        // window was.
        int containerId = from.getId();
        String fromTag = tagOf(from.getClass(), from.getWindowId());
        String tag = tagOf(to.getClass(), to.getWindowId());
        // popBackStack only queues the pop; the add is queued after it, and showStarted's
        // executePendingTransactions runs both in that order.
        if (isOnBackStack(fromTag)) {
            manager().popBackStack(fromTag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            manager().beginTransaction().add(containerId, to, tag).addToBackStack(tag).commitAllowingStateLoss();
        } else {
            // the window below everything: the new one takes its place as the bottom window
            manager().beginTransaction().remove(from).add(containerId, to, tag).commitAllowingStateLoss();
        }
        showStarted(to);
        // The list entry of the window that to replaces is swapped in place; a window not in the
        // list has to appended instead.
        int index = SummerRes.fragmentsList.indexOf(from);
        if (index >= 0) {
            SummerRes.fragmentsList.set(index, to);
        } else {
            SummerRes.fragmentsList.addLast(to);
        }
    }

    void pop() {
        // Pops only the top entry, and only once the queued request runs.
        manager().popBackStack();
    }

    /**
     * A window neither on the back stack nor added, or an empty stack, leaves everything as it is;
     * includeTarget is not used for the root window.
     */
    void popTo(Class<?> targetClass, String windowId, boolean includeTarget) {
        String tag = tagOf(targetClass, windowId);
        if (isOnBackStack(tag)) {
            // Flag 0 keeps the target and pops everything above it; POP_BACK_STACK_INCLUSIVE pops
            // the target too.
            manager().popBackStack(tag, includeTarget ? FragmentManager.POP_BACK_STACK_INCLUSIVE : 0);
        } else if (manager().findFragmentByTag(tag) != null && manager().getBackStackEntryCount() > 0) {
            // the root window is not on the back stack: going back to it pops everything
            manager().popBackStack(manager().getBackStackEntryAt(0).getId(),
                    FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    private boolean isOnBackStack(String tag) {
        // Matches entry names, which start and startWithPop set to the fragment's tag; hidden
        // fragments are never on the stack.
        for (int i = 0; i < manager().getBackStackEntryCount(); i++) {
            if (tag.equals(manager().getBackStackEntryAt(i).getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * A fragment about to be started may have taken over the view of a hidden one (its view has
     * left the container): that one keeps no view, or the manager would move the view back.
     */
    private void releaseTakenViews() {
        for (Fragment fragment : manager().getFragments()) {
            // id != 0 limits this to fragments added into a container; a view with no parent has
            // been moved out of it.
            if (fragment.getView() != null && fragment.getView().getParent() == null && fragment.getId() != 0) {
                FragmentViewAccess.releaseView(fragment);
            }
        }
    }

    /**
     * A started fragment may take over the view of a hidden one, which the hide left GONE.
     */
    private void showStarted(SupportFragment to) {
        // Runs the queued transactions so the started fragment's view exists before it is made
        // visible.
        manager().executePendingTransactions();
        if (to.getView() != null) {
            // VISIBLE undoes the GONE that hide left on a view taken from a hidden fragment.
            to.getView().setVisibility(View.VISIBLE);
        }
    }
}
