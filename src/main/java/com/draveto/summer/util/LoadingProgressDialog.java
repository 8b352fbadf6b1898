/*
 * A modal loading dialog that inflates a layout holding a message text view and can be shown again
 * with new text. The constructors only record the context, message and layout. onCreate builds the
 * view when the dialog is first shown, so the text view exists only after that. showProgressDialog
 * and removeProgressDialog wrap show and dismiss and swallow any exceptions they throw.
 */
package com.draveto.summer.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.galnovex.uap.um.util.ResourceUtil;

public class LoadingProgressDialog extends Dialog{
	
	private Context context;
	private String message;
	private TextView msgTV;
	private int layoutId;

	public LoadingProgressDialog(Context context,String message) {
		super(context,ResourceUtil.getStyleId(context,"common_progress_dialog"));
		this.context = context;
		this.message = message;
		this.layoutId = ResourceUtil.getLayoutId(context,"progress_dialog");
	}

	/**
	 * resId must name a string resource. The message is read once, here.
	 */
	public LoadingProgressDialog(Context context, int resId){
		super(context,ResourceUtil.getStyleId(context,"common_progress_dialog"));
		this.context = context;
		this.message = context.getString(resId);
		this.layoutId = ResourceUtil.getLayoutId(context,"progress_dialog");
	}

	
	public LoadingProgressDialog(Context context, int theme, int layoutid, String message) {
		super(context, theme);
		this.context = context;
		this.message = message;
		this.layoutId = layoutid;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(layoutId, null);// 得到加载view
		// The text view is looked up by the resource name loadingmsg_tv, so every layout passed in
		// needs a view with that id.
		msgTV = (TextView) v.findViewById(ResourceUtil.getId(context,"loadingmsg_tv"));// 提示文字
		if (!TextUtils.isEmpty(message)) {
			msgTV.setText(message);
		}
		setContentView(v);
	}

	/**
	 * 方便用户复用一个dialog
	 *
	 */
	public void showProgressDialog(String message){
		try {
			// A visible dialog is dismissed before it is shown again, which lets one instance be
			// reused.
			if (this.isShowing()) {
				this.dismiss();
			}
			// An empty message keeps the text from the previous show.
			if (!TextUtils.isEmpty(message)) {
				this.message = message;
				// before the first show onCreate has not made the text view: it takes the message then
				if (msgTV != null) {
					msgTV.setText(message);
				}
			}
			show();
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * 请使用这个方式关闭dialog，当activity销毁时，可以避免 WindowLeaked异常的发生
	 */
	public void removeProgressDialog(){
		try {
			if (this.isShowing()) {
				this.dismiss();
			}
		}catch (Exception e){
			//ignore this exception
		}

	}
}
