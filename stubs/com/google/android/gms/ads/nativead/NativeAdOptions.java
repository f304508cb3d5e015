package com.google.android.gms.ads.nativead;

/**
 * Stand-in for Google Mobile Ads' native ad options (the SDK is not served here): keeps the
 * ad-choices placement the app sets.
 */
public class NativeAdOptions {

    final int adChoicesPlacement;

    NativeAdOptions(int adChoicesPlacement) {
        this.adChoicesPlacement = adChoicesPlacement;
    }

    public static class Builder {

        private int adChoicesPlacement;

        /** Sets the ad-choices placement (the name is as the app calls it). */
        public Builder c(int placement) {
            adChoicesPlacement = placement;
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions(adChoicesPlacement);
        }
    }
}
