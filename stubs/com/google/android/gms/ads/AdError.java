/* Stand-in for the Google Mobile Ads SDK (not served here): there is no ad server, so every load fails. */
package com.google.android.gms.ads;

public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
