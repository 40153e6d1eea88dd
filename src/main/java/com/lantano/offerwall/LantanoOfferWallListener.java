/*
 * Three callbacks through which an app follows the offer wall's progress.
 */
package com.lantano.offerwall;

public interface LantanoOfferWallListener {

    void onOffersReceiveFailed();

    void onOffersLoaded();

    void onOffersScreenShowed();

}
