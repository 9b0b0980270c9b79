/*
 * Logs banner-ad lifecycle events and data-sender progress at verbose level, with one object
 * serving both callback interfaces. None of the handlers changes app state: each only writes a log
 * line, except the show-failed handler, which does nothing.
 */
package com.velrimex.dorrato;

import android.util.Log;

import com.appodeal.ads.BannerCallbacks;

import info.lanmebex.deviceatlas.deviceinfo.DataSenderCallback;

final class DeviceAtlasBannerCallbacks implements BannerCallbacks, DataSenderCallback{


    public DeviceAtlasBannerCallbacks() {

    }

    @Override
    public void onBannerLoaded(int height, boolean isPrecache) {
        Log.v("AppodealBanner","Loaded");

    }

    @Override
    public void onBannerFailedToLoad() {
        Log.v("AppodealBanner","FailedToLoad");
    }

    @Override
    public void onBannerShown() {
        Log.v("AppodealBanner","Shown");
    }

    @Override
    public void onBannerShowFailed() {

    }

    @Override
    public void onBannerClicked() {
        // Click and expiry events log under a tag that contains a space, which differs from the
        // tag used for load, failure and show.
        Log.v("Appodeal Banner","Clicked");

    }

    @Override
    public void onBannerExpired() {
        Log.v("Appodeal Banner","Expired");

    }

    @Override
    public void statusUpdate(String status) {
        Log.v("DeviceAtlas","Status "+status);

    }

    @Override
    public void taskComplete() {
        Log.v("DeviceAtlas","Completed");

    }
}
