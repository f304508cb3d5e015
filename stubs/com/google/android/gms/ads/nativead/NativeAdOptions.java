package com.google.android.gms.ads.nativead;

/**
 * Stand-in for Google Mobile Ads' native ad options (the SDK is not served here): keeps the
 * ad-choices placement the app sets.
 */
public class NativeAdOptions {

    public static final int ADCHOICES_TOP_LEFT = 0;
    public static final int ADCHOICES_TOP_RIGHT = 1;

    final int adChoicesPlacement;

    NativeAdOptions(int adChoicesPlacement) {
        this.adChoicesPlacement = adChoicesPlacement;
    }

    public static class Builder {

        /**
         * This stub defaults to top left, where the SDK defaults to top right.
         */
        private int adChoicesPlacement;

        /** Sets the ad-choices placement. */
        public Builder setAdChoicesPlacement(int placement) {
            adChoicesPlacement = placement;
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions(adChoicesPlacement);
        }
    }
}
