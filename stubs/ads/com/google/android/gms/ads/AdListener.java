/*
 * Stand-in for Google Mobile Ads, which the registry does not serve: only the members this app calls.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }
}
