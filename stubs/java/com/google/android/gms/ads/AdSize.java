/*
 * A small stand-in for AdSize of Google Mobile Ads (play-services-ads, com.google.android.gms.ads),
 * written from its callers in this app. No registry serves that library. There is no ad network
 * here: no ad ever loads.
 */
package com.google.android.gms.ads;

/**
 * Size of a banner ad, in dp.
 */
public final class AdSize {

    /** The standard 320x50 banner. */
    public static final AdSize BANNER = new AdSize();
}
