/*
 * Parcelable base for transition settings. It writes nothing to a parcel and reads nothing back,
 * so a subclass with fields must write and read them itself, in the same order.
 */
package me.yokeyword.fragmentation.anim;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The transition a SupportActivity gives the fragments it starts. Subclasses say which animations
 * and durations are used; this base class carries no state of its own.
 */
public class FragmentAnimator implements Parcelable {

    public FragmentAnimator() {
    }

    protected FragmentAnimator(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
