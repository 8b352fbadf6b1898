/*
 * Stand-in for the EMM SDK's image utility, which cannot be had: reads an icon from the assets.
 */
package com.galnovex.emm.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class YYBitmapUtil {

	/**
	 * The image at that assets path; null when there is none.
	 */
	public static Bitmap getBitmap(Context context, String path) {
		try {
			InputStream in = context.getAssets().open(path);
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}
}
