/*
 * Turns each parcel back into an offer through OfferModel's parcel constructor, and gives the
 * framework typed OfferModel arrays to unparcel lists of offers into.
 */
package com.lantano.offerwall;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * OfferModel.CREATOR: rebuilds offers parcelled by OfferModel.writeToParcel.
 */
final class OfferModelCreator implements Parcelable.Creator {

    public final Object createFromParcel(Parcel aParcel) {
        return new OfferModel(aParcel);
    }

    public final Object[] newArray(int aSize) {
        return new OfferModel[aSize];
    }

}
