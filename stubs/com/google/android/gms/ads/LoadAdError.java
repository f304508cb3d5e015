package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' load error (the SDK is not served here).
 */
public class LoadAdError extends AdError {
}
