package me.yokeyword.fragmentation;

/**
 * The navigation a SupportFragment offers: windows are started over, or in place of, the current
 * one and popped back again.
 */
public interface ISupport {

    /**
     * Starts a fragment over this one, on the back stack.
     */
    void start(SupportFragment toFragment);

    /**
     * Pops this fragment and starts the given one in its place.
     */
    void startWithPop(SupportFragment toFragment);

    /**
     * Pops the top of the back stack.
     */
    void pop();

    /**
     * Pops the back stack down to the fragment of that class and window id.
     */
    void popTo(Class<?> targetFragmentClass, String windowId, boolean includeTargetFragment);
}
