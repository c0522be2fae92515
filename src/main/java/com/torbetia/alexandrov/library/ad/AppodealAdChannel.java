/*
 * Appodeal interstitial channel for the library app; the constructor forwards its four settings
 * unchanged and isTesting keeps the parent's answer.
 */
package com.torbetia.alexandrov.library.ad;

import com.torbetia.alexandrov.ad.AppodealInterstitialAdChannel;

public class AppodealAdChannel extends AppodealInterstitialAdChannel {

    public AppodealAdChannel(String adId, int priority, int groupFlag, int periodTicks) {
        super(adId, priority, groupFlag, periodTicks);
    }

    @Override
    protected boolean isTesting() {
        return super.isTesting();
    }
}
