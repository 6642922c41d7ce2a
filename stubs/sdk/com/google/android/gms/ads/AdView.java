/*
 * Stand-in for the Google Mobile Ads SDK, which is not served here. A banner that shows as a plain
 * placeholder once loaded and reports onAdLoaded to its listener, also when the listener is set
 * after loadAd. Tapping it opens the ad (onAdOpened, then onAdLeftApplication); closing that ad
 * reports onAdClosed. A destroyed banner stops loading and lets go of its listener.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class AdView extends TextView {

    private AdSize adSize = AdSize.BANNER;
    private String adUnitId;
    private AdListener adListener = new AdListener() {
    };
    private boolean loaded;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public AdView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.rgb(255, 224, 130));
        setTextColor(Color.BLACK);
        setVisibility(GONE);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loaded) {
                    adListener.onAdOpened();
                    adListener.onAdLeftApplication();
                    AdScreen.open(getContext(), adUnitId, adListener);
                }
            }
        });
    }

    /**
     * Calling this again just replaces the size here, whereas the SDK throws IllegalStateException
     * once a size has been set.
     */
    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * This load always succeeds on the next main-loop turn and never reports onAdFailedToLoad. The
     * SDK loads over the network, can fail, and throws if the size or ad unit ID is unset.
     */
    public void loadAd(AdRequest request) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                ViewGroup.LayoutParams params = getLayoutParams();
                if (params != null) {
                    float density = getResources().getDisplayMetrics().density;
                    params.width = adSize.width < 0 ? ViewGroup.LayoutParams.MATCH_PARENT : (int) (adSize.width * density);
                    params.height = (int) (adSize.height * density);
                    setLayoutParams(params);
                }
                setText("Ad " + adUnitId);
                setVisibility(VISIBLE);
                adListener.onAdLoaded();
            }
        });
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        adListener = new AdListener() {
        };
        loaded = false;
    }
}
