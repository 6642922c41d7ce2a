/*
 * Stand-in for the Google Mobile Ads SDK, which is not served here. A full-screen ad: loaded after
 * loadAd (onAdLoaded), show() opens it once (onAdOpened) and closing it reports onAdClosed.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InterstitialAd {

    private final Context context;
    private String adUnitId;
    private AdListener adListener = new AdListener() {
    };
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        // This is marked loaded at once and never fails, while the SDK loads over the network and
        // may report onAdFailedToLoad.
        loaded = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                adListener.onAdLoaded();
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (loaded) {
            loaded = false;
            adListener.onAdOpened();
            AdScreen.open(context, adUnitId, adListener);
        }
    }
}
