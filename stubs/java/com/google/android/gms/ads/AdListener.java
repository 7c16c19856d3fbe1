package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's listener (not served by any registry here): the callbacks a banner
 * reports, each doing nothing unless overridden.
 */
public abstract class AdListener {
    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }

    public void onAdOpened() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdLoaded() {
    }
}
