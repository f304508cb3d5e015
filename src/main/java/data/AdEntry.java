/*
 * Holds one loaded native ad from either network, together with its load time. Each constructor
 * fills only its own network's fields, so the other network's fields stay null and show which kind
 * the entry is.
 */
package data;

import android.view.View;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.google.android.gms.ads.nativead.NativeAd;

/**
 * A loaded native ad waiting to be shown: an AdMob ad, or a Max ad with its bound view, and the
 * time it was loaded.
 */
public class AdEntry {

    public NativeAd nativeAd;
    public MaxAd maxAd;
    public MaxNativeAdView view;
    /** The click action of an ad of the app's own; null for network ads. */
    public View.OnClickListener clickFactory;
    /**
     * Final and set by both constructors. clickFactory is the only field left to set afterwards.
     */
    public final long loadTime;

    public AdEntry(NativeAd nativeAd, long loadTime) {
        this.nativeAd = nativeAd;
        this.loadTime = loadTime;
    }

    public AdEntry(MaxAd maxAd, MaxNativeAdView view, long loadTime) {
        this.maxAd = maxAd;
        this.view = view;
        this.loadTime = loadTime;
    }
}
