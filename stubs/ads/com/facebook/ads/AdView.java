/*
 * Stand-in for Audience Network's banner view (the ad SDK is not served here). It takes its place
 * in the layout; no ad is ever served into it.
 */
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void loadAd() {
    }

    public void destroy() {
    }
}
