/*
 * A two-dimensional code activity that, once destroyed, opens another activity named by its
 * launching intent, passing on the callback and the "code" property of getTwoDCode().
 */
package com.draveto.summer.control.twodcode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galnovex.uap.um.control.UMTwoDCodeActivity;

public class SummerTwoDCode extends UMTwoDCodeActivity {
    /**
     * Intent extra key under which the caller passes the fully qualified class name of the
     * activity to open afterwards.
     */
    public static final String STRINGCLASSNAME = "_singleInstanceClassname";
    private String singleInstanceClassname = "";
    private String callback;
    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        singleInstanceClassname = getIntent().getStringExtra(STRINGCLASSNAME);
        callback = getIntent().getStringExtra("callback");
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
        try {
            // If that class cannot be loaded, the exception is printed and nothing is opened.
            innerOpenApp(this, singleInstanceClassname);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void innerOpenApp(Activity ctx, String cls) throws ClassNotFoundException {
        Intent intent = new Intent(ctx, Class.forName(cls));
        intent.putExtra("callback",callback);
        intent.putExtra("code",super.getTwoDCode().getProperty("code"));
        ctx.startActivity(intent);
    }

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}
}
