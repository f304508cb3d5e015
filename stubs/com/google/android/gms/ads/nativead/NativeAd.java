package com.google.android.gms.ads.nativead;

/**
 * Stand-in for Google Mobile Ads' native ad (the SDK is not served here). There is no ad server,
 * so the ads it hands out have no content.
 */
public abstract class NativeAd {

    public abstract String getHeadline();

    public abstract String getBody();

    /** A plain ad with no content. */
    public static NativeAd plain() {
        return new NativeAd() {
            @Override
            public String getHeadline() {
                return null;
            }

            @Override
            public String getBody() {
                return null;
            }
        };
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
