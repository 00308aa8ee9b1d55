/*
 * Stand-in for Audience Network's banner sizes (the ad SDK is not served here).
 */
package com.facebook.ads;

public enum AdSize {
    BANNER_HEIGHT_50
}
