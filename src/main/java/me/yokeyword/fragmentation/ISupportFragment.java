package me.yokeyword.fragmentation;

import android.view.View;

/**
 * Adds shared-element starts, replacement, and navigation within this fragment's child stack to
 * ISupport. Both popToChild overloads identify the target by class and tag; includeTargetFragment
 * decides whether the target itself is popped too.
 */
public interface ISupportFragment extends ISupport {
    /**
     * Start a fragment with a shared element.
     */
    void startWithSharedElement(SupportFragment toFragment, View sharedElement, String sharedName);

    /**
     * Start a fragment for a result with a shared element.
     */
    void startForResultWithSharedElement(SupportFragment toFragment, int requestCode, View sharedElement, String sharedName);

    /**
     * Replace Fragment
     */
    void replaceFragment(SupportFragment toFragment, boolean addToBackStack);

    /**
     * Pop the child fragment.
     */
    void popChild();

    /**
     * Pop the child fragments back to the target fragment.
     *
     * @param targetFragmentClass   目标Fragment
     * @param targetFragmentTag     目标Fragment Tag
     * @param includeTargetFragment 是否包含该Fragment
     */
    void popToChild(Class<?> targetFragmentClass, String targetFragmentTag, boolean includeTargetFragment);

    /**
     * Pop the child fragments back to the target fragment.
     *
     * @param after 出栈后执行的任务
     */
    void popToChild(Class<?> targetFragmentClass, String targetFragmentTag, boolean includeTargetFragment, Runnable after);

    /**
     * 获取栈内的fragment对象
     */
    <T extends SupportFragment> T findChildFragment(Class<T> fragmentClass, String fragment_tag);

    /**
     * 获取前一个Fragment
     */
    SupportFragment getPreFragment();

    SupportFragment getTopChildFragment();
}
