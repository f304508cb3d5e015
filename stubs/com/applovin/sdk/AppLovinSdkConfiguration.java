package com.applovin.sdk;

/**
 * Stand-in for AppLovin's configuration handed to the start-up listener (the SDK's dependencies
 * are not served here).
 */
public class AppLovinSdkConfiguration {
}
