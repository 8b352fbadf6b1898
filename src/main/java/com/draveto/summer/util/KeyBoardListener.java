/*
 * Keeps the first child of the activity's content frame no taller than the part of the window left
 * visible by a soft keyboard. A caller gets a listener from getInstance, then calls init after
 * setContentView to register a global-layout listener. Each layout pass then runs resize, which
 * compares the visible frame with the root view's height, sets the child's layout height and
 * remembers the value in mUsableHeight.
 */
package com.draveto.summer.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * In a full-screen window adjustResize does nothing, so the soft keyboard would cover the page:
 * this keeps the content's height to the part of the window that the keyboard leaves visible.
 */
public class KeyBoardListener {

	private final Activity mActivity;
	private View mContent;
	private int mUsableHeight;

	private KeyBoardListener(Activity activity) {
		mActivity = activity;
	}

	/**
	 * Returns a new listener on each call; separate instances share nothing.
	 */
	public static KeyBoardListener getInstance(Activity activity) {
		return new KeyBoardListener(activity);
	}

	/**
	 * Returns without listening when the content frame has no child yet, so it must be called
	 * after setContentView.
	 */
	public void init() {
		FrameLayout frame = (FrameLayout) mActivity.findViewById(android.R.id.content);
		if (frame == null || frame.getChildCount() == 0) {
			return;
		}
		mContent = frame.getChildAt(0);
		mContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			public void onGlobalLayout() {
				resize();
			}
		});
	}

	private void resize() {
		Rect visible = new Rect();
		mContent.getWindowVisibleDisplayFrame(visible);
		int usableHeight = visible.bottom;
		// The requestLayout below starts another layout pass that calls back here; returning on an
		// unchanged height keeps that from repeating without end.
		if (usableHeight == mUsableHeight) {
			return;
		}
		// With a root height of 1920, a visible bottom of 1100 leaves a gap of 820, over 1920 / 4
		// = 480, so the content gets height 1100; a bottom of 1850 leaves 70 and the content goes
		// back to MATCH_PARENT.
		int fullHeight = mContent.getRootView().getHeight();
		ViewGroup.LayoutParams lp = mContent.getLayoutParams();
		// a keyboard takes more than a quarter of the screen; less is a bar, not a keyboard
		lp.height = fullHeight - usableHeight > fullHeight / 4 ? usableHeight : ViewGroup.LayoutParams.MATCH_PARENT;
		mContent.requestLayout();
		mUsableHeight = usableHeight;
	}
}
