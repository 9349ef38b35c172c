package com.google.android.gms.ads;

/** Stand-in for an AdMob ad request; AdMob can't be had here, so it asks for nothing more. */
public class AdRequest {
    private AdRequest() {
    }

    /**
     * This Builder takes no targeting or test devices, unlike AdMob's, which has methods for both.
     */
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
