package com.lantano.offerwall;

/**
 * Callbacks for offer loading and for showing the wall screen.
 */
public abstract interface LantanoOfferWallListener {

    public abstract void onOffersReceiveFailed();

    public abstract void onOffersLoaded();

    public abstract void onOffersScreenShowed();

}
