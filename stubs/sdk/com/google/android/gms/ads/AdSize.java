/*
 * Stand-in for the Google Mobile Ads SDK, which is not served here: a banner's size in dp
 * (-1 width fills the parent).
 */
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize BANNER = new AdSize(320, 50);
    /**
     * This is always 50 dp high, while the SDK sizes smart banners to the screen.
     */
    public static final AdSize SMART_BANNER = new AdSize(-1, 50);

    final int width;
    final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
