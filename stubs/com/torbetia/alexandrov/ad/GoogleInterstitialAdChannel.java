/*
 * Stand-in for the interstitial ad channel of the Google ad service (AdMob), which cannot be had
 * here: it loads no ad and shows none, every request is reported as a failed load.
 */
package com.torbetia.alexandrov.ad;

public class GoogleInterstitialAdChannel extends AdChannel {

    public GoogleInterstitialAdChannel(String adId, int priority, int groupFlag, int periodTicks) {
        super(adId, priority, groupFlag, periodTicks);
    }

    /**
     * Id of a device that gets test ads; none.
     */
    protected String getTestDevice() {
        return null;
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
