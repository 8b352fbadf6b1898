package com.draveto.summer.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Manifest meta-data and file-tree copies.
 */
public class FileUtils {

	/**
	 * The application's manifest meta-data value for the name, as text; "" when there is none.
	 */
	public static String getMetaDataValue(Context context, String name) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (info.metaData != null && info.metaData.get(name) != null) {
				return String.valueOf(info.metaData.get(name));
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Copies what the source folder holds into the target folder, which is made when missing.
	 */
	public static void copyDirectory(String sourceDir, String targetDir) throws IOException {
		File target = new File(targetDir);
		target.mkdirs();
		File[] files = new File(sourceDir).listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				copyDirectory(file.getPath(), new File(target, file.getName()).getPath());
			} else {
				copy(new FileInputStream(file), new File(target, file.getName()));
			}
		}
	}

	/**
	 * Deletes the file, or the folder with all it holds.
	 */
	public static void deleteDirectory(String path) {
		delete(new File(path));
	}

	private static void delete(File file) {
		File[] files = file.listFiles();
		if (files != null) {
			for (File child : files) {
				delete(child);
			}
		}
		file.delete();
	}

	/**
	 * Copies the assets folder assetDir, with all it holds, into destDir (as destDir/assetDir).
	 */
	public static void copyAssetsDir(Context context, String assetDir, String destDir) {
		AssetManager assets = context.getAssets();
		try {
			String[] names = assets.list(assetDir);
			File target = new File(destDir, new File(assetDir).getName());
			if (names == null || names.length == 0) {
				copy(assets.open(assetDir), target);
				return;
			}
			target.mkdirs();
			for (String name : names) {
				copyAssetsDir(context, assetDir + "/" + name, target.getPath());
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes what the stream holds to the file, then closes the stream.
	 */
	public static void copy(InputStream in, File target) throws IOException {
		OutputStream out = new FileOutputStream(target);
		try {
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
			out.close();
		}
	}
}
