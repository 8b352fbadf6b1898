/*
 * Part of the stand-in for the EMM SDK's app center, which cannot be had: the record of the web
 * apps installed on this device, in a SQLite table of the application (YYApplication).
 */
package com.galnovex.uap.emm.core.appcenter.util;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galnovex.uap.emm.core.appcenter.database.xAppTables.EmmAppInfo;
import com.draveto.summer.application.YYApplication;

import java.util.ArrayList;
import java.util.List;

public class AppXDBUtils {

	private static AppXDBUtils sInstance;
	private final Application mApp;
	private final SQLiteOpenHelper mHelper;

	private AppXDBUtils(Application app) {
		mApp = app;
		mHelper = new SQLiteOpenHelper(app, "emm_apps.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE emm_app (appid TEXT PRIMARY KEY, version TEXT, downloadurl TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public static synchronized AppXDBUtils getInstance() {
		if (sInstance == null || sInstance.mApp != YYApplication.getInstance()) {
			sInstance = new AppXDBUtils(YYApplication.getInstance());
		}
		return sInstance;
	}

	/**
	 * The installed app with that id; null when there is none.
	 */
	public EmmAppInfo find(String appid) {
		Cursor c = mHelper.getReadableDatabase().rawQuery(
				"SELECT appid, version, downloadurl FROM emm_app WHERE appid = ?", new String[]{String.valueOf(appid)});
		try {
			return c.moveToFirst() ? new EmmAppInfo(c.getString(0), c.getString(1), c.getString(2)) : null;
		} finally {
			c.close();
		}
	}

	public List<EmmAppInfo> findAll() {
		List<EmmAppInfo> apps = new ArrayList<EmmAppInfo>();
		Cursor c = mHelper.getReadableDatabase().rawQuery("SELECT appid, version, downloadurl FROM emm_app ORDER BY appid", null);
		try {
			while (c.moveToNext()) {
				apps.add(new EmmAppInfo(c.getString(0), c.getString(1), c.getString(2)));
			}
		} finally {
			c.close();
		}
		return apps;
	}

	public void save(EmmAppInfo app) {
		ContentValues values = new ContentValues();
		values.put("appid", app.getAppid());
		values.put("version", app.getInstalledVersion());
		values.put("downloadurl", app.getDownloadurl());
		mHelper.getWritableDatabase().replace("emm_app", null, values);
	}

	public boolean remove(String appid) {
		return mHelper.getWritableDatabase().delete("emm_app", "appid = ?", new String[]{appid}) > 0;
	}
}
