package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for AdMob's full-screen ad, which can't be had here: a load is ready at once, and
 * showing it writes one line to the log under the tag "AdMob".
 */
public class InterstitialAd {
    public static final String TAG = "AdMob";

    private String adUnitId;
    private boolean loaded = false;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Ready at once here; in AdMob, isLoaded turns true only once an ad arrives.
     */
    public void loadAd(AdRequest request) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (loaded) {
            loaded = false;
            Log.i(TAG, "interstitial shown " + adUnitId);
        }
    }
}
