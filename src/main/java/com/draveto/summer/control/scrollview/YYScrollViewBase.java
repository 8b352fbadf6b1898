package com.draveto.summer.control.scrollview;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * Pull-to-refresh around a ScrollView: a header over it and a footer under it. Pulling the content
 * down past the top (or up past the bottom) by more than the header's (footer's) height, then
 * letting go, starts a refresh, which lasts until onRefreshComplete.
 */
public abstract class YYScrollViewBase extends LinearLayout {

	public interface OnRefreshTopListener {
		void onRefresh(int tag);
	}

	public interface OnRefreshBottomListener {
		void onRefresh(int tag);
	}

	protected final ScrollView mScrollView;
	protected final View mHeaderView;
	protected final View mFooterView;
	private final int mMode;
	private final int mTouchSlop;
	private boolean mShowHeader;
	private boolean mShowFooter;
	private boolean mRefreshing;
	private float mDownY;
	private int mPull;
	private OnRefreshTopListener mTopListener;
	private OnRefreshBottomListener mBottomListener;

	/**
	 * @param mode 1 header, 2 footer, 3 both
	 */
	public YYScrollViewBase(Context context, int mode) {
		super(context);
		setOrientation(VERTICAL);
		mMode = mode;
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mScrollView = new ScrollView(context);
		mHeaderView = createHeaderView(context);
		mFooterView = createFooterView(context);
		mHeaderView.setVisibility(GONE);
		mFooterView.setVisibility(GONE);
	}

	protected abstract View createHeaderView(Context context);

	protected abstract View createFooterView(Context context);

	/** The pull has gone past the edge by this many pixels: letting go now refreshes. */
	protected abstract void onPullChanged(int tag, int distance, boolean releaseToRefresh);

	/** A refresh started (tag 1 the header, 2 the footer), or ended (tag 0). */
	protected abstract void onRefreshStateChanged(int tag);

	public ScrollView getRefreshableView() {
		return mScrollView;
	}

	public void setShowHeaderView(boolean show) {
		mShowHeader = show && (mMode & YYScrollView.HEADER) != 0;
	}

	public void setShowFootView(boolean show) {
		mShowFooter = show && (mMode & YYScrollView.FOOTER) != 0;
	}

	public void setOnRefreshTopListener(OnRefreshTopListener listener) {
		mTopListener = listener;
	}

	public void setOnRefreshBottomListener(OnRefreshBottomListener listener) {
		mBottomListener = listener;
	}

	/** The edge a pull past it refreshes, as its view can scroll no further that way. */
	protected boolean isAtTop() {
		return !mScrollView.canScrollVertically(-1);
	}

	protected boolean isAtBottom() {
		return !mScrollView.canScrollVertically(1);
	}

	/**
	 * Starts a refresh as a pull would: tag is YYScrollView.HEADER or FOOTER.
	 */
	protected void beginRefresh(int tag) {
		mRefreshing = true;
		mPull = 0;
		onRefreshStateChanged(tag);
		if (tag == YYScrollView.HEADER && mTopListener != null) {
			mTopListener.onRefresh(tag);
		} else if (tag == YYScrollView.FOOTER && mBottomListener != null) {
			mBottomListener.onRefresh(tag);
		}
	}

	public void onRefreshComplete() {
		mRefreshing = false;
		mPull = 0;
		onRefreshStateChanged(0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mRefreshing) {
			return false;
		}
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
			mPull = 0;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			float dy = ev.getY() - mDownY;
			return (dy > mTouchSlop && mShowHeader && isAtTop()) || (-dy > mTouchSlop && mShowFooter && isAtBottom());
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mRefreshing) {
			return false;
		}
		float dy = ev.getY() - mDownY;
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				return true;
			case MotionEvent.ACTION_MOVE:
				// the content follows the finger at half its speed
				mPull = (int) (dy / 2);
				if (mPull > 0 && mShowHeader) {
					onPullChanged(YYScrollView.HEADER, mPull, mPull > threshold());
				} else if (mPull < 0 && mShowFooter) {
					onPullChanged(YYScrollView.FOOTER, -mPull, -mPull > threshold());
				}
				return true;
			case MotionEvent.ACTION_UP:
				if (mPull > threshold() && mShowHeader) {
					beginRefresh(YYScrollView.HEADER);
				} else if (-mPull > threshold() && mShowFooter) {
					beginRefresh(YYScrollView.FOOTER);
				} else {
					onRefreshComplete();
				}
				return true;
			case MotionEvent.ACTION_CANCEL:
				onRefreshComplete();
				return true;
			default:
				return false;
		}
	}

	/** How far past the edge a pull must go to refresh: 60dp. */
	private int threshold() {
		return (int) (60 * getResources().getDisplayMetrics().density);
	}
}
