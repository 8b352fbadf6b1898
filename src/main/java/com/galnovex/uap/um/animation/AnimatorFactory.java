/*
 * Turns a JSON animation description into an ObjectAnimator on one view property (translationX,
 * translationY or alpha), sets its duration and returns it unstarted.
 */
package com.galnovex.uap.um.animation;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

import org.json.JSONObject;

/**
 * Builds the animator a frame shows with: "type" push or movein slides the view in from the side
 * that "subType" names (from_right, from_left, from_top, from_bottom), fade fades it in, over
 * "duration" ms (300 by default).
 */
public class AnimatorFactory {

	public static Animator getAnimator(JSONObject animation, View view) {
		String type = animation.optString("type");
		String subType = animation.optString("subType", "from_right");
		Animator animator;
		if ("push".equals(type) || "movein".equals(type)) {
			// A view that has not been laid out yet reports 0, so the screen size stands in: on a
			// 1080-pixel-wide screen, from_right animates translationX from 1080 to 0.
			int width = view.getWidth() > 0 ? view.getWidth() : view.getResources().getDisplayMetrics().widthPixels;
			int height = view.getHeight() > 0 ? view.getHeight() : view.getResources().getDisplayMetrics().heightPixels;
			if ("from_left".equals(subType)) {
				animator = ObjectAnimator.ofFloat(view, "translationX", -width, 0);
			} else if ("from_top".equals(subType)) {
				animator = ObjectAnimator.ofFloat(view, "translationY", -height, 0);
			} else if ("from_bottom".equals(subType)) {
				animator = ObjectAnimator.ofFloat(view, "translationY", height, 0);
			} else {
				// Any other subType lands here and slides the view in from the right.
				animator = ObjectAnimator.ofFloat(view, "translationX", width, 0);
			}
		} else {
			// Any other type lands here and fades alpha from 0 to 1; that includes a missing
			// "type", for which optString gives "".
			animator = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
		}
		animator.setDuration(animation.optLong("duration", 300));
		return animator;
	}
}
