package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' error (the SDK is not served here).
 */
public class AdError {
}
