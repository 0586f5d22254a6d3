/*
 * A small stand-in for InterstitialAd of Google Mobile Ads (play-services-ads, com.google.android.gms.ads),
 * written from its callers in this app. No registry serves that library. There is no ad network
 * here: no ad ever loads.
 */
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Full-screen ad. No ad is ever served, so it is never loaded and show() does nothing; callers
 * that check isLoaded() go straight on.
 */
public final class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    /** No ad is served, so the unit id changes nothing and the listener is never called. */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
    }

    /** Requests an ad; none is served. */
    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    /** Shows the loaded ad; there never is one. */
    public void show() {
    }
}
