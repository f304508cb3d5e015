package com.applovin.mediation;

/**
 * Stand-in for AppLovin's error (the SDK's dependencies are not served here).
 */
public interface MaxError {
}
