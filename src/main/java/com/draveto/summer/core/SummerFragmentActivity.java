/*
 * Gives fragment-based windows an abstract base activity: onCreate caches the support
 * FragmentManager, and openWindow begins and commits a transaction through it, so openWindow needs
 * onCreate to have run first.
 */
package com.draveto.summer.core;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.galnovex.emm.core.YYPFragment;

import org.json.JSONObject;

public abstract class SummerFragmentActivity extends FragmentActivity {
    @IdRes
    private final static int ID_CONTENT = 9292117;
    /**
     * Stays null until onCreate assigns it; openWindow dereferences it.
     */
    private FragmentManager frManager = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        frManager = this.getSupportFragmentManager();
    }

    protected void openWindow() {
        FragmentTransaction trans = frManager.beginTransaction();
        trans.commit();
    }

    protected void closeWindow() {

    }

    protected YYPFragment createFragment(JSONObject options) {
        return null;
    }
}
