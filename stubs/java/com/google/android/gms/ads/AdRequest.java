/*
 * A small stand-in for AdRequest of Google Mobile Ads (play-services-ads, com.google.android.gms.ads),
 * written from its callers in this app. No registry serves that library. There is no ad network
 * here: no ad ever loads.
 */
package com.google.android.gms.ads;

/**
 * Parameters of one ad request.
 */
public final class AdRequest {

    public static final class Builder {

        /** Marks a device (by its hashed id) as one that receives test ads; no ad is served anyway. */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
