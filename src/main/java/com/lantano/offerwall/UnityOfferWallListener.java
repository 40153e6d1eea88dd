package com.lantano.offerwall;

import com.unity3d.player.UnityPlayer;

/**
 * Sends each wall event on to the game's scripts: the method named after the event on the
 * LantanoOfferWall game object.
 */
final class UnityOfferWallListener implements LantanoOfferWallListener {
    private static final String GAME_OBJECT = "LantanoOfferWall";

    public void onOffersReceiveFailed() {
        UnityPlayer.UnitySendMessage(GAME_OBJECT, "onOffersReceiveFailed", "");
    }

    public void onOffersLoaded() {
        UnityPlayer.UnitySendMessage(GAME_OBJECT, "onOffersLoaded", "");
    }

    public void onOffersScreenShowed() {
        UnityPlayer.UnitySendMessage(GAME_OBJECT, "onOffersScreenShowed", "");
    }
}
