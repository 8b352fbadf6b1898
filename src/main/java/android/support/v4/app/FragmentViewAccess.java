package android.support.v4.app;

/**
 * Part of the Fragmentation fork: what the fork needs of a fragment that the support library keeps
 * to its own package.
 */
public final class FragmentViewAccess {

    private FragmentViewAccess() {
    }

    /**
     * The fragment's view has been taken over by another fragment: the fragment manager is to
     * treat it as one without a view, and leave the view where it now is.
     */
    public static void releaseView(Fragment fragment) {
        fragment.mView = null;
        fragment.mInnerView = null;
    }
}
