package com.lantano.offerwall;

/**
 * Receives the result of an OfferFetchTask on the UI thread and hands it on to the wall and its
 * listener.
 */
final class WallOffersCallback {
    private final LantanoOfferWall offerWall;

    WallOffersCallback(LantanoOfferWall anOfferWall) {
        this.offerWall = anOfferWall;
    }

    void onOffersFetched(OfferModel[] someOffers) {
        offerWall.offers = LantanoOfferWall.filterOffersWithTitle(someOffers);

        if (offerWall.offers.size() > 0) {
            if (offerWall.listener != null) {
                offerWall.listener.onOffersLoaded();
            }

            if (offerWall.showWhenLoaded) {
                offerWall.show();
            }
        } else {
            onFetchFailed("No offer with a title");
        }
    }

    void onFetchFailed(String aReason) {
        LantanoOfferLog.e("Offers could not be loaded: " + aReason);

        if (offerWall.listener != null) {
            offerWall.listener.onOffersReceiveFailed();
        }
    }

}
