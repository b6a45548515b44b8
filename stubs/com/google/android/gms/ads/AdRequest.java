/* Stand-in for the Google Mobile Ads SDK (not served here): there is no ad server, so every load fails. */
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
