/* Stand-in for the Google Mobile Ads SDK (not served here): there is no ad server, so every load fails. */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(LoadAdError loadAdError) {}
}
