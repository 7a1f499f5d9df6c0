/*
 * Stand-in for the Google Mobile Ads request (com.google.android.gms.ads): an empty value that the
 * stand-in ad views accept and ignore.
 */
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
