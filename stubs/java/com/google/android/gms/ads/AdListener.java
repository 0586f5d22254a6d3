/*
 * A small stand-in for AdListener of Google Mobile Ads (play-services-ads, com.google.android.gms.ads),
 * written from its callers in this app. No registry serves that library. There is no ad network
 * here: no ad ever loads.
 */
package com.google.android.gms.ads;

/**
 * Ad life-cycle callbacks; override the ones of interest.
 */
public abstract class AdListener {

    /** Called when a shown ad is closed by the user. */
    public void onAdClosed() {
    }
}
