/*
 * Stand-in for the interstitial ad channel of the Appodeal ad service, which cannot be had here:
 * it loads no ad and shows none, every request is reported as a failed load.
 */
package com.torbetia.alexandrov.ad;

public class AppodealInterstitialAdChannel extends AdChannel {

    public AppodealInterstitialAdChannel(String adId, int priority, int groupFlag, int periodTicks) {
        super(adId, priority, groupFlag, periodTicks);
    }

    /**
     * True to ask the service for test ads; not here.
     */
    protected boolean isTesting() {
        return false;
    }

    @Override
    protected void requestAd() {
        onAdFailedToLoad();
    }

    @Override
    protected boolean showAd() {
        return false;
    }
}
