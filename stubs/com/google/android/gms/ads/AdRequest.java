/*
 * Stand-in for Google Mobile Ads, an ad service that is not served here.
 */
package com.google.android.gms.ads;

public class AdRequest {

    /** The error code of a load that found no ad to show. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
