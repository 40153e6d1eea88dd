/*
 * Each row gets its own listener bound to its offer. A tap parses the offer's link and starts
 * whatever activity handles ACTION_VIEW for it, from the adapter's context.
 */
package com.lantano.offerwall;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the offer's link when its row is tapped.
 */
final class OfferClickListener implements View.OnClickListener {
    private final OfferAdapter adapter;
    private final OfferModel offer;

    OfferClickListener(OfferAdapter anAdapter, OfferModel anOffer) {
        this.adapter = anAdapter;
        this.offer = anOffer;
    }

    public void onClick(View aView) {
        adapter.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(offer.getLink())));
    }
}
