/*
 * A small stand-in for AdRequest of Google Mobile Ads (play-services-ads, com.google.android.gms.ads),
 * written from its callers in this app. No registry serves that library. There is no ad network
 * here: no ad ever loads.
 */
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

/**
 * Parameters of one ad request.
 */
public final class AdRequest {

    private final List<String> mTestDevices;

    private AdRequest(Builder builder) {
        mTestDevices = new ArrayList<>(builder.mTestDevices);
    }

    public static final class Builder {

        private final List<String> mTestDevices = new ArrayList<>();

        /** Marks a device (by its hashed id) as one that receives test ads. */
        public Builder addTestDevice(String deviceId) {
            mTestDevices.add(deviceId);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
