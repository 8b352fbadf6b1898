/*
 * Stand-in for the optional speech module, which cannot be had: it opens no speech window and
 * says so.
 */
package com.galnovex.uap.service.speech;

import android.widget.Toast;

import com.galnovex.uap.um.base.UMEventArgs;

public class OpenSpeechService {

	public static final String UNAVAILABLE = "Speech input is not available in this build";

	public static void openWin(final UMEventArgs args) {
		args.getUMActivity().runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(args.getUMActivity(), UNAVAILABLE, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
