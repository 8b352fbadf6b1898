/*
 * Runtime file services, reached as UMFile.method. download fetches over HTTP on a new thread and
 * reports through the args' ServiceCallback. upZipFile unpacks on the calling thread and reports
 * nothing. openFileSelector shows XFileSelector over the "root" window and sends the chosen file's
 * path and size through RTHelper.execCallBack.
 */
package com.galnovex.uap.um.runtime;

import android.view.Gravity;

import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.service.ServiceCallback;
import com.draveto.summer.control.selectfile.XFileSelector;
import com.draveto.summer.core2.SuperSummerActivity;
import com.draveto.summer.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * File services: downloads, unzipping and the file selector.
 */
public class UMFile {

	/**
	 * Downloads "url" to "locate"/"filename" on a thread of its own, then calls back
	 * execute({"savePath": ...}) once the file is complete, or error(code, message); without a
	 * "callback_object" it calls nothing back. Without "override" an existing file is kept and
	 * reported as it is.
	 */
	public static void download(final UMEventArgs args) {
		// The callback is read before the thread starts; a callback_object of another type makes
		// this cast throw ClassCastException on the calling thread.
		final ServiceCallback callback = (ServiceCallback) args.get("callback_object");
		// The download runs on a thread of its own because Android rejects network access on the
		// main thread.
		new Thread(new Runnable() {
			public void run() {
				File target = new File(args.getString("locate"), args.getString("filename"));
				try {
					// When the file is present and override is false, no request is made, and the
					// callback still gets the path.
					if (!target.exists() || args.getBoolean("override", false)) {
						save(args.getString("url"), target);
					}
					if (callback != null) {
						callback.execute(new JSONObject().put("savePath", target.getAbsolutePath()));
					}
				} catch (IOException | JSONException e) {
					if (callback != null) {
						// Failures reach the callback as code "1" with the exception's text.
						callback.error("1", e.toString());
					}
				}
			}
		}).start();
	}

	private static void save(String url, File target) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			// Any status other than 200 is an error, so nothing is written for it.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
			}
			// Parent folders are created first so the copy can open the file.
			target.getParentFile().mkdirs();
			FileUtils.copy(connection.getInputStream(), target);
		} finally {
			// disconnect runs whether or not the copy worked.
			connection.disconnect();
		}
	}

	/**
	 * Unpacks the zip at "path" into the folder "folderpath".
	 */
	public static void upZipFile(UMEventArgs args) {
		File folder = new File(args.getString("folderpath"));
		try {
			ZipInputStream zip = new ZipInputStream(new FileInputStream(args.getString("path")));
			try {
				for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
					// An entry named "a/b.txt" becomes folderpath/a/b.txt.
					File file = new File(folder, entry.getName());
					if (entry.isDirectory()) {
						file.mkdirs();
						continue;
					}
					// Parent folders are made here because a file entry may come before its
					// folder's entry, or have none.
					file.getParentFile().mkdirs();
					OutputStream out = new FileOutputStream(file);
					byte[] buffer = new byte[8192];
					// read returns -1 at the end of the current entry, which stops the copy.
					for (int n; (n = zip.read(buffer)) > 0; ) {
						out.write(buffer, 0, n);
					}
					out.close();
				}
			} finally {
				zip.close();
			}
		} catch (IOException e) {
			// Errors are only printed, and the caller is not told.
			e.printStackTrace();
		}
	}

	/**
	 * Shows the file selector over the root window; the chosen file's filename and filesize reach
	 * the callback.
	 */
	public static void openFileSelector(final UMEventArgs args) {
		// The cast requires the calling activity to be a SuperSummerActivity.
		final SuperSummerActivity atc = (SuperSummerActivity) args.getUMActivity();
		final XFileSelector selector = new XFileSelector(atc, new XFileSelector.XFileSelectorListener() {
			public void selectorListener(File file) {
				// filename holds the absolute path and filesize the length in bytes; both go into
				// the same args, so the callback also gets every argument the call came with.
				args.put("filename", file.getAbsolutePath());
				args.put("filesize", file.length());
				RTHelper.execCallBack(args);
			}
		}, "", "");
		// The popup is shown on the UI thread because the service may run on another thread.
		atc.runOnUiThread(new Runnable() {
			public void run() {
				selector.showAtLocation(atc.getFragmentByWindowID("root").getFrameView(), Gravity.CENTER, 0, 0);
			}
		});
	}
}
