/*
 * Google interstitial channel for the library app; the constructor forwards its four settings
 * unchanged and getTestDevice keeps the parent's device.
 */
package com.torbetia.alexandrov.library.ad;

import com.torbetia.alexandrov.ad.GoogleInterstitialAdChannel;

public class GoogleAdChannel extends GoogleInterstitialAdChannel {

    public GoogleAdChannel(String adId, int priority, int groupFlag, int periodTicks) {
        super(adId, priority, groupFlag, periodTicks);
    }

    @Override
    protected String getTestDevice() {
        return super.getTestDevice();
    }
}
