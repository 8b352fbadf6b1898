package com.draveto.summer.control.selectfile;

import android.app.Activity;
import android.graphics.Color;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A popup listing a folder: a sub-folder opens when chosen, a file goes to the listener and closes
 * the popup.
 */
public class XFileSelector extends PopupWindow {

	public interface XFileSelectorListener {
		void selectorListener(File file);
	}

	private final XFileSelectorListener mListener;
	private final String mSuffix;
	private final ListView mList;
	private final List<File> mFiles = new ArrayList<File>();

	/**
	 * @param folder the folder listed first; "" for the external storage
	 * @param suffix only files whose names end so are listed; "" for all
	 */
	public XFileSelector(Activity activity, XFileSelectorListener listener, String folder, String suffix) {
		super(activity);
		mListener = listener;
		mSuffix = suffix;
		mList = new ListView(activity);
		mList.setBackgroundColor(Color.WHITE);
		setContentView(mList);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setFocusable(true);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				File file = mFiles.get(position);
				if (file.isDirectory()) {
					show(file);
				} else {
					dismiss();
					mListener.selectorListener(file);
				}
			}
		});
		show(TextUtils.isEmpty(folder) ? Environment.getExternalStorageDirectory() : new File(folder));
	}

	private void show(File folder) {
		mFiles.clear();
		List<String> names = new ArrayList<String>();
		File[] files = folder.listFiles();
		if (files != null) {
			Arrays.sort(files);
			for (File file : files) {
				if (file.isDirectory() || TextUtils.isEmpty(mSuffix) || file.getName().endsWith(mSuffix)) {
					mFiles.add(file);
					names.add(file.isDirectory() ? file.getName() + "/" : file.getName());
				}
			}
		}
		mList.setAdapter(new ArrayAdapter<String>(mList.getContext(), android.R.layout.simple_list_item_1, names));
	}
}
