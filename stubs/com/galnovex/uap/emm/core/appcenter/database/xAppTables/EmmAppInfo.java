/*
 * Part of the stand-in for the EMM SDK's app center, which cannot be had: one installed web app.
 */
package com.galnovex.uap.emm.core.appcenter.database.xAppTables;

public class EmmAppInfo {

	private final String appid;
	private final String installedVersion;
	private final String downloadurl;

	public EmmAppInfo(String appid, String installedVersion, String downloadurl) {
		this.appid = appid;
		this.installedVersion = installedVersion;
		this.downloadurl = downloadurl;
	}

	public String getAppid() {
		return appid;
	}

	public String getInstalledVersion() {
		return installedVersion;
	}

	public String getDownloadurl() {
		return downloadurl;
	}
}
