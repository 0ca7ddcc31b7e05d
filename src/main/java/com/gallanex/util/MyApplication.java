/*
 * Application subclass that keeps a static reference to itself for app-wide context access. It
 * installs MultiDex before other classes load, starts the Mobile Ads SDK in onCreate, and holds an
 * in-memory premium flag.
 */
package com.gallanex.util;

import android.app.Application;
import android.content.Context;
import android.content.ServiceConnection;

import androidx.multidex.MultiDex;

import com.google.android.gms.ads.MobileAds;

public class MyApplication extends Application {

    private static AppOpenManager appOpenManager;
    private ServiceConnection serviceConnection;
    private static MyApplication instance;

    /**
     * Returns null until onCreate has set instance.
     */
    public static Context getAppContext() {
        return instance;
    }

    public static AppOpenManager getAppOpenManager() {
        return appOpenManager;
    }

    /**
     * Returns the saved string under key TreeUri1, or null if none is stored.
     */
    public static String getTreeUri() {
        return PrefManager.getInstance().getOrDefault("TreeUri1", String.class, null);
    }

    public static MyApplication getInstance() {
        return instance;
    }

    // Set only by BillingManager when the store reports premium bought.
    private boolean premium = false;

    /**
     * Not persisted, so it is false again after every process start.
     */
    public boolean isPremium() {
        return premium;
    }

    public void setPremium(boolean premium) {
        this.premium = premium;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // This must run in attachBaseContext, before classes in secondary dex files are loaded.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;

        // Initialize the Google Mobile Ads SDK.
        MobileAds.initialize(this, initializationStatus -> {});
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        if (serviceConnection != null) unbindService(serviceConnection);
    }

    public static boolean isEnabled = false;
}
