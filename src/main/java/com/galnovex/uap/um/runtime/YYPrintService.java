/*
 * Prints a named frame's web content through the system print service. print takes the last
 * fragment from the support fragment manager and finds the frame by the frameId argument. It then
 * hands that frame's WebView to printWebView, which creates a print adapter and starts a job.
 */
package com.galnovex.uap.um.runtime;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.webkit.WebView;

import com.galnovex.uap.um.base.UMEventArgs;
import com.draveto.summer.core.FrameView;
import com.draveto.summer.core2.SuperSummerActivity;
import com.draveto.summer.core2.SuperSummerFragment;

import java.util.List;

public class YYPrintService {

	public void print(UMEventArgs args) {
		String frameId = args.getString("frameId");

		SuperSummerActivity act = (SuperSummerActivity) args.getUMActivity();

		FragmentManager fm = act.getSupportFragmentManager();
		List<Fragment> lists = fm.getFragments();
		// Only the last fragment in the list is searched, so the frame must belong to the most
		// recently added window; with no fragments nothing is printed.
		if (lists.size() > 0) {
			SuperSummerFragment ssf = (SuperSummerFragment) lists
					.get(lists.size() - 1);
			FrameView fv = ssf.getFrameManager().getFrame(frameId);
			WebView web = (WebView) fv.getWebContainer().getViewGroup();
			if (null != web) {
				printWebView(act, web);
			}

		}

	}

	private void printWebView(Activity ctx, WebView web) {
		PrintDocumentAdapter printDocumentAdapter = null;
		// The adapter overload that takes a document name needs API 21; older versions use the
		// no-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			printDocumentAdapter = web
					.createPrintDocumentAdapter("testPrint");
		else
			printDocumentAdapter = web.createPrintDocumentAdapter();
		PrintManager printManager = (PrintManager) ctx
				.getSystemService(Context.PRINT_SERVICE);
		printManager.print("Test Print Job", printDocumentAdapter, null);
	}
}
