package com.lantano.offerwall;

/**
 * Unchecked, so callers of the LantanoOfferWall constructor need no throws clause.
 */
public class OfferWallException extends RuntimeException {

    public OfferWallException(String aMessage) {
        super(aMessage);
    }

}
