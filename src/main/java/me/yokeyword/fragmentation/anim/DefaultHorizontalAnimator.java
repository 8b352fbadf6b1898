/*
 * A Parcelable FragmentAnimator whose parcel handling only delegates to the superclass, while the
 * chosen animations live in public static fields shared class-wide. setAnimation rewrites those
 * fields from a name, subtype and duration string. "none" clears every animation and sets duration
 * to 0. "movein" and "fade" set enter and exit animations with no pop animation, and make
 * popExitDuration 100 ms longer than duration. "push" also sets mirrored pop animations and keeps
 * both durations equal.
 */
package me.yokeyword.fragmentation.anim;

import android.os.Parcel;
import android.os.Parcelable;

import com.draveto.summer.resource.SummerRes;

/**
 * Default Horizontal Animation.
 * 默认Fragment水平动画
 */
public class DefaultHorizontalAnimator extends FragmentAnimator implements Parcelable {

    public DefaultHorizontalAnimator() {
    }

    /**
     * Restores only superclass state; the static animation fields are not written to or read from
     * the parcel.
     */
    protected DefaultHorizontalAnimator(Parcel in) {
        super(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Used by Android to rebuild instances and arrays from a parcel.
     */
    public static final Creator<DefaultHorizontalAnimator> CREATOR = new Creator<DefaultHorizontalAnimator>() {
        @Override
        public DefaultHorizontalAnimator createFromParcel(Parcel in) {
            return new DefaultHorizontalAnimator(in);
        }

        @Override
        public DefaultHorizontalAnimator[] newArray(int size) {
            return new DefaultHorizontalAnimator[size];
        }
    };
    /**
     * These are static, so setAnimation on any instance changes the values every instance reads;
     * the defaults mean no animation with a 300 ms duration.
     */
    public static int enters = SummerRes.anim.no_anim;
    public static int exits = SummerRes.anim.no_anim;
    public static int popEnters = SummerRes.anim.no_anim;
    public static int popExits = SummerRes.anim.pop_exit_no_anim;
    public static long duration = 300;
    public static long popExitDuration = 350;

    public void setAnimation(String name, String subtype, String times) {
        // name, subtype and times must be non-null because equals is called on them; "none"
        // returns before times is read, so duration becomes 0 whatever times holds.
        if (name.equals("none")) {
            enters = SummerRes.anim.no_anim;
            exits = SummerRes.anim.no_anim;
            popEnters = SummerRes.anim.no_anim;
            popExits = SummerRes.anim.pop_exit_no_anim;
            duration = 0;
            popExitDuration = 350;
            return;
        }
        // An empty times keeps the previous duration, and non-numeric text makes parseLong throw
        // NumberFormatException.
        if (!times.equals("")) {
            duration = Long.parseLong(times);
        }
        // An unknown subtype leaves the four animations unchanged but still updates
        // popExitDuration; for example, times "200" gives duration 200 and popExitDuration 300.
        if (name.equals("movein")) {
            if (subtype.equals("from_right")) {
                enters = SummerRes.anim.h_movein_fragment_enter_right;
                exits = SummerRes.anim.h_movein_fragment_exit_right;
                popEnters = SummerRes.anim.no_anim;
                popExits = SummerRes.anim.pop_exit_no_anim;
            } else if (subtype.equals("from_left")) {
                enters = SummerRes.anim.h_movein_fragment_enter_left;
                exits = SummerRes.anim.h_movein_fragment_exit_left;
                popEnters = SummerRes.anim.no_anim;
                popExits = SummerRes.anim.pop_exit_no_anim;
            }
            popExitDuration = duration + 100;
        } else if (name.equals("push")) {
            if (subtype.equals("from_right")) {
                enters = SummerRes.anim.h_movein_fragment_enter_right;
                exits = SummerRes.anim.h_movein_fragment_exit_right;
                popEnters = SummerRes.anim.h_movein_fragment_enter_left;
                popExits = SummerRes.anim.h_movein_fragment_exit_left;
            } else if (subtype.equals("from_left")) {
                enters = SummerRes.anim.h_movein_fragment_enter_left;
                exits = SummerRes.anim.h_movein_fragment_exit_left;
                popEnters = SummerRes.anim.h_movein_fragment_enter_right;
                popExits = SummerRes.anim.h_movein_fragment_exit_right;
            }
            popExitDuration = duration;
        } else if (name.equals("fade")) {
            enters = SummerRes.anim.h_fragment_fade_in;
            exits = SummerRes.anim.h_fragment_fade_out;
            popEnters = SummerRes.anim.no_anim;
            popExits = SummerRes.anim.pop_exit_no_anim;
            popExitDuration = duration + 100;
        }
    }
}
