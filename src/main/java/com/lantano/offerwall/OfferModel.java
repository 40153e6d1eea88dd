/*
 * Carries an offer's title, image URL and link through an Intent as a Parcelable, with empty
 * strings by default. writeToParcel writes the three as one string array in the order title, image
 * URL, link. The Parcel constructor reads them back by position, so both sides must keep that
 * order.
 */
package com.lantano.offerwall;

import android.os.Parcel;
import android.os.Parcelable;

class OfferModel implements Parcelable {

    private String title;
    private String imageUrl;
    private String link;

    public OfferModel() {
        super();
        this.title = "";
        this.imageUrl = "";
        this.link = "";
    }

    public final String getLink() {
        return this.link;
    }

    public final void setLink(String aLink) {
        this.link = aLink;
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setTitle(String aTitle) {
        this.title = aTitle;
    }

    public final String getImageUrl() {
        return this.imageUrl;
    }

    public final void setImageUrl(String aImageUrl) {
        this.imageUrl = aImageUrl;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel aParcel, int flags) {
        aParcel.writeStringArray(new String[]{title, imageUrl, link});
    }

    public static final Parcelable.Creator CREATOR = new OfferModelCreator();

    OfferModel(Parcel aIn) {
        // Sized to match the three strings written by writeToParcel.
        String[] str = new String[3];
        aIn.readStringArray(str);
        this.title = str[0];
        this.imageUrl = str[1];
        this.link = str[2];
    }
}
