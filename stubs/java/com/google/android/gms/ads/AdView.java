/*
 * A small stand-in for AdView of Google Mobile Ads (play-services-ads, com.google.android.gms.ads),
 * written from its callers in this app. No registry serves that library. There is no ad network
 * here: no ad ever loads.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Banner ad view. Since no ad ever loads it stays empty and takes no room.
 */
public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }

    /** No ad is served, so size and unit id change nothing. */
    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /** Requests an ad; none is served, so the view stays empty. */
    public void loadAd(AdRequest request) {
    }
}
