package com.lantano.offerwall;

/**
 * Shows the bridge's wall; posted to the Unity activity's UI thread by showOfferWall.
 */
final class ShowWallRunnable implements Runnable {

    public void run() {
        LantanoOfferWallUnityBridge.offerWall.show();
    }
}
