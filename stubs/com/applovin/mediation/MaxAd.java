package com.applovin.mediation;

/**
 * Stand-in for AppLovin's ad (the SDK's dependencies are not served here): the network that
 * served it.
 */
public interface MaxAd {

    /**
     * The real MaxAd offers much more, such as its ad unit id and format.
     */
    String getNetworkName();
}
