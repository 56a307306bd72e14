// Stand-in for the ad service's request: Google's mobile ads SDK is not served, and an ad service
// is not rebuilt.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
