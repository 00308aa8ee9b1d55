/*
 * Stand-in for AdMob's ad listener (the ad SDK is not served here).
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }
}
