/*
 * A single shared instance becomes the process's default uncaught-exception handler in init,
 * remembering the handler it replaces. On a crash it writes the thread name and stack trace to
 * crash-yyyyMMdd-HHmmss.log under files/crash. It then passes the same thread and throwable on to
 * the remembered handler.
 */
package com.galnovex.uap.um.activity;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes an uncaught exception to a log file in the app's files/crash folder, then hands it on to
 * the handler that was there before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final CrashHandler INSTANCE = new CrashHandler();
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private Context mContext;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		mContext = context;
		// A second init only updates the context; without this check the handler would remember
		// itself and call itself on a crash.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			// mContext is read here, so init must have run before any crash.
			File dir = new File(mContext.getFilesDir(), "crash");
			dir.mkdirs();
			// Locale.US keeps the digits of the name ASCII on any device locale; two crashes in
			// the same second write to the same file, and the later replaces the earlier.
			String time = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date());
			PrintWriter writer = new PrintWriter(new FileWriter(new File(dir, "crash-" + time + ".log")));
			writer.println("thread: " + thread.getName());
			ex.printStackTrace(writer);
			writer.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
