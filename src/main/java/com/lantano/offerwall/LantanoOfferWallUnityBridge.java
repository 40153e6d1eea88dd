/*
 * Static entry points for Unity: each load call builds a fresh LantanoOfferWall, replacing the
 * stored one, with a UnityOfferWallListener attached.
 */
package com.lantano.offerwall;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

public class LantanoOfferWallUnityBridge {

    static LantanoOfferWall offerWall;

    /*Load the offers in memory*/
    public static void loadOfferWall(Activity aActivity, String aMktId) {
        offerWall = new LantanoOfferWall(aActivity, aMktId);
        offerWall.load(new UnityOfferWallListener());
    }

    /*Show the LantanoOfferWallActivity*/
    public static boolean showOfferWall() {
        boolean hasOffersShowed = false;

        // False when no load has run yet or no offers have arrived.
        if (offerWall != null && offerWall.isOffersLoaded()) {
            // Posts the screen to the Unity activity's UI thread; true means it was posted, not
            // that it is already shown.
            UnityPlayer.currentActivity.runOnUiThread(new ShowWallRunnable());
            hasOffersShowed = true;
        }

        return hasOffersShowed;
    }

    public static void loadAndShowOfferWall(Activity aActivity, String aMktId) {
        offerWall = new LantanoOfferWall(aActivity, aMktId);
        offerWall.loadAndShow(new UnityOfferWallListener());
    }

}
