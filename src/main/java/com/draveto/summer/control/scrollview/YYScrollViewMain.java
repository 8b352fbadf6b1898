package com.draveto.summer.control.scrollview;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.apache.cordova.engine.SystemWebView;
import org.json.JSONObject;

/**
 * The pull-to-refresh of a frame: the header and footer are texts on a background. Their data
 * (setHeaderData, setFootData) may give bgColor, textColor, textDown (while pulling), textUp
 * (when letting go refreshes) and textLoading (while refreshing). The frame's web view sits in the
 * ScrollView, which sits in a column under the header; the footer is under the column, which
 * takes the height that the footer leaves, whatever height the frame gives the ScrollView.
 */
public class YYScrollViewMain extends YYScrollViewBase {

	private SystemWebView mWebView;
	private JSONObject mHeaderData = new JSONObject();
	private JSONObject mFootData = new JSONObject();

	public YYScrollViewMain(Context context, int mode) {
		super(context, mode);
		LinearLayout column = new LinearLayout(context);
		column.setOrientation(VERTICAL);
		column.addView(mHeaderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		column.addView(mScrollView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	@Override
	protected View createHeaderView(Context context) {
		return createTextView(context);
	}

	@Override
	protected View createFooterView(Context context) {
		return createTextView(context);
	}

	private static TextView createTextView(Context context) {
		TextView text = new TextView(context);
		text.setGravity(Gravity.CENTER);
		int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
		text.setPadding(padding, padding, padding, padding);
		return text;
	}

	public void setWebView(SystemWebView webView) {
		mWebView = webView;
	}

	@Override
	protected boolean isAtTop() {
		return super.isAtTop() && (mWebView == null || !mWebView.canScrollVertically(-1));
	}

	@Override
	protected boolean isAtBottom() {
		return super.isAtBottom() && (mWebView == null || !mWebView.canScrollVertically(1));
	}

	public void setHeaderData(JSONObject data) {
		mHeaderData = data;
		style((TextView) mHeaderView, data);
	}

	public void setFootData(JSONObject data) {
		mFootData = data;
		style((TextView) mFooterView, data);
	}

	private static void style(TextView view, JSONObject data) {
		if (!TextUtils.isEmpty(data.optString("bgColor"))) {
			view.setBackgroundColor(Color.parseColor(data.optString("bgColor")));
		}
		if (!TextUtils.isEmpty(data.optString("textColor"))) {
			view.setTextColor(Color.parseColor(data.optString("textColor")));
		}
	}

	public void refreshHeaderBegin() {
		beginRefresh(YYScrollView.HEADER);
	}

	public void refreshFooterBegin() {
		beginRefresh(YYScrollView.FOOTER);
	}

	@Override
	protected void onPullChanged(int tag, int distance, boolean releaseToRefresh) {
		TextView view = (TextView) (tag == YYScrollView.HEADER ? mHeaderView : mFooterView);
		JSONObject data = tag == YYScrollView.HEADER ? mHeaderData : mFootData;
		view.setText(releaseToRefresh ? data.optString("textUp") : data.optString("textDown"));
		view.setVisibility(VISIBLE);
	}

	@Override
	protected void onRefreshStateChanged(int tag) {
		mHeaderView.setVisibility(tag == YYScrollView.HEADER ? VISIBLE : GONE);
		mFooterView.setVisibility(tag == YYScrollView.FOOTER ? VISIBLE : GONE);
		if (tag != 0) {
			JSONObject data = tag == YYScrollView.HEADER ? mHeaderData : mFootData;
			((TextView) (tag == YYScrollView.HEADER ? mHeaderView : mFooterView)).setText(data.optString("textLoading"));
		}
	}
}
