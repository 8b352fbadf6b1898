/*
 * Maps an animation type name, and for slides a direction, onto a pair of enter and exit
 * animations given to overridePendingTransition on the activity. Fade animations come from
 * android.R.anim; the others are looked up by resource name through ResourceUtil.getAnimId. The
 * one-argument form always uses Fade. Unknown types fall back to fade, except in the
 * three-argument form, which falls back to a right-to-left slide. The platform applies
 * overridePendingTransition only right after an activity is started or finished, so calls belong
 * there.
 */
package com.draveto.summer.animation;

import android.app.Activity;
import android.util.Log;

import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.util.ResourceUtil;

public class UMAnimation {

	// 动画类型: suckEffect, oglFlip, Push, MoveIn, Fade

    private static final String FADE = "Fade";

    /**
     * The slide type is spelled "Push", not "Slide"; callers must pass that exact string.
     */
    private static final String SLIDE = "Push";


    private static final String SUCKEFFECT = "suckEffect";

    private static final String OGLFLIP = "oglFlip";

    private static final String MOVEIN = "MoveIn";

    // 动画滑动方向
    private static final String LEFT = "form_left";
    /**
     * Direction values are spelled with a "form_" prefix and matched exactly; any other spelling
     * falls through to the default slide.
     */
    private static final String RIGHT = "form_right";
    private static final String TOP = "form_top";
    private static final String BOTTOM = "form_bottom";

    private static final String DEFAULT_ANIMATION = FADE;

    /**
     * Plays the system fade transition by delegating with DEFAULT_ANIMATION.
     */
    public static void setAnimation(UMActivity ctx) {
		setAnimation(ctx, DEFAULT_ANIMATION);
	}

	/**
	 * Matches type with case-sensitive equals, so a null type throws NullPointerException and a
	 * type like "fade" falls to the final branch. That branch also uses the system fade.
	 */
	public static void setAnimation(UMActivity ctx, String type) {

		if (type.equals(FADE)) {
			ctx.overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
			Log.i("tag", "2");
		} else if (type.equals(SLIDE)) {
			ctx.overridePendingTransition(
					ResourceUtil.getAnimId(ctx, "slide_in_right"),
					ResourceUtil.getAnimId(ctx, "slide_out_left"));
			Log.i("tag", "3");
		} else if (type.equals(SUCKEFFECT)) {
			// Here suckEffect fades the new screen in while the old one runs the "scale"
			// animation; the four-argument form uses zoom_in and zoom_out instead.
			ctx.overridePendingTransition(android.R.anim.fade_in,
					ResourceUtil.getAnimId(ctx, "scale"));
			Log.i("tag", "4");
		} else if (type.equals(OGLFLIP)) {
			ctx.overridePendingTransition(
					ResourceUtil.getAnimId(ctx, "scale_rotate"),
					android.R.anim.fade_out);
			Log.i("tag", "5");
		} else if (type.equals(MOVEIN)) {
			ctx.overridePendingTransition(
					ResourceUtil.getAnimId(ctx, "slide_in_bottom"),
					ResourceUtil.getAnimId(ctx, "slide_out_bottom"));
			Log.i("tag", "6");
		} else {
			ctx.overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
		}

	}

	/**
	 * Accepts any Activity, not only UMActivity. Direction is read only when type is "Push", so it
	 * may be null for other types but must be non-null for a slide.
	 */
	public static void setAnimation(Activity ctx, String type, String direction) {

		if (type.equals(FADE)) {
			ctx.overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
			Log.i("tag", "8");
		} else if (type.equals(SLIDE)) {
			// Example: type "Push" with "form_right" pairs slide_in_left with slide_out_right, the
			// mirror of the form_left pair.
			if (direction.equals(LEFT)) {
				ctx.overridePendingTransition(
						ResourceUtil.getAnimId(ctx, "slide_in_right"),
						ResourceUtil.getAnimId(ctx, "slide_out_left"));
				Log.i("tag", "9");
			} else if (direction.equals(RIGHT)) {
				ctx.overridePendingTransition(
						ResourceUtil.getAnimId(ctx, "slide_in_left"),
						ResourceUtil.getAnimId(ctx, "slide_out_right"));
				Log.i("tag", "10");
			} else if (direction.equals(TOP)) {
				// form_top pairs slide_in_bottom for the incoming screen with slide_out_top for
				// the outgoing one; form_bottom uses the opposite pair.
				ctx.overridePendingTransition(
						ResourceUtil.getAnimId(ctx, "slide_in_bottom"),
						ResourceUtil.getAnimId(ctx, "slide_out_top"));
				Log.i("tag", "11");
			} else if (direction.equals(BOTTOM)) {
				ctx.overridePendingTransition(
						ResourceUtil.getAnimId(ctx, "slide_in_top"),
						ResourceUtil.getAnimId(ctx, "slide_out_bottom"));
				Log.i("tag", "12");
			} else { // 默认 left
				ctx.overridePendingTransition(
						ResourceUtil.getAnimId(ctx, "slide_in_right"),
						ResourceUtil.getAnimId(ctx, "slide_out_left"));
				Log.i("tag", "13");
			}

		} else if (type.equals(SUCKEFFECT)) {
			ctx.overridePendingTransition(android.R.anim.fade_in,
					ResourceUtil.getAnimId(ctx, "scale"));
			Log.i("tag", "14");
		} else if (type.equals(OGLFLIP)) {
			ctx.overridePendingTransition(
					ResourceUtil.getAnimId(ctx, "scale_rotate"),
					android.R.anim.fade_out);
			Log.i("tag", "15");
		} else if (type.equals(MOVEIN)) {
			ctx.overridePendingTransition(
					ResourceUtil.getAnimId(ctx, "slide_in_bottom"),
					ResourceUtil.getAnimId(ctx, "slide_out_bottom"));
			Log.i("tag", "16");
		} else {
			// Unlike the other overloads, an unknown type here gives the form_left slide rather
			// than fade.
			ctx.overridePendingTransition(
					ResourceUtil.getAnimId(ctx, "slide_in_right"),
					ResourceUtil.getAnimId(ctx, "slide_out_left"));
			Log.i("tag", "17");
		}
	}

	/**
	 * Dispatches like the three-argument form, with three differences: slides go through
	 * buildSlide, suckEffect uses zoom_in/zoom_out, and unknown types fall back to fade.
	 */
	public static void setAnimation(UMActivity ctx, String type,
			String direction, String duration) {

		if (type.equals(FADE)) {
			ctx.overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
			Log.i("tag", "18");
		} else if (type.equals(SLIDE)) {
			buildSlide(ctx, direction);
		} else if (type.equals(SUCKEFFECT)) {
			ctx.overridePendingTransition(
					ResourceUtil.getAnimId(ctx, "zoom_in"),
					ResourceUtil.getAnimId(ctx, "zoom_out"));
			Log.i("tag", "24");
		} else if (type.equals(OGLFLIP)) {
			ctx.overridePendingTransition(
					ResourceUtil.getAnimId(ctx, "scale_rotate"),
					android.R.anim.fade_out);
			Log.i("tag", "25");
		} else if (type.equals(MOVEIN)) {
			ctx.overridePendingTransition(
					ResourceUtil.getAnimId(ctx, "slide_in_bottom"),
					ResourceUtil.getAnimId(ctx, "slide_out_bottom"));
			Log.i("tag", "26");
		} else { // 默认 Fade
			ctx.overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
			Log.i("tag", "18");
		}

	}

	/**
	 * Holds the same direction table as the three-argument overload, so the two must be edited
	 * together to stay in step. A null direction throws NullPointerException at the first equals.
	 */
	private static void buildSlide(UMActivity ctx, String direction) {
		if (direction.equals(LEFT)) {
			ctx.overridePendingTransition(
					ResourceUtil.getAnimId(ctx, "slide_in_right"),
					ResourceUtil.getAnimId(ctx, "slide_out_left"));
			Log.i("tag", "19");
		} else if (direction.equals(RIGHT)) {
			ctx.overridePendingTransition(
					ResourceUtil.getAnimId(ctx, "slide_in_left"),
					ResourceUtil.getAnimId(ctx, "slide_out_right"));
			Log.i("tag", "20");
		} else if (direction.equals(TOP)) {
			ctx.overridePendingTransition(
					ResourceUtil.getAnimId(ctx, "slide_in_bottom"),
					ResourceUtil.getAnimId(ctx, "slide_out_top"));
			Log.i("tag", "21");
		} else if (direction.equals(BOTTOM)) {
			ctx.overridePendingTransition(
					ResourceUtil.getAnimId(ctx, "slide_in_top"),
					ResourceUtil.getAnimId(ctx, "slide_out_bottom"));
			Log.i("tag", "22");
		} else { // 默认 left
			ctx.overridePendingTransition(
					ResourceUtil.getAnimId(ctx, "slide_in_right"),
					ResourceUtil.getAnimId(ctx, "slide_out_left"));
			Log.i("tag", "23");
		}
	}

}
