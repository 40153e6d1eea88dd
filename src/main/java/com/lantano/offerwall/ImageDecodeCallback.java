package com.lantano.offerwall;

import android.graphics.BitmapFactory;
import android.widget.ImageView;

/**
 * Keeps a row's downloaded icon in the adapter's imageCache, so a rebuilt row skips the download,
 * and shows it in the row's icon view.
 */
final class ImageDecodeCallback implements ImageLoadListener {
    private final OfferAdapter adapter;
    private final int position;

    ImageDecodeCallback(OfferAdapter anAdapter, int aPosition) {
        this.adapter = anAdapter;
        this.position = aPosition;
    }

    public void onImageLoaded(byte[] bytes, ImageView target) {
        // A failed download clears the slot, so the row tries again when it is built again.
        if (bytes.length > 0) {
            adapter.imageCache.set(position, bytes);
            target.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
            // Rows built while the download ran show it once they are built again.
            adapter.notifyDataSetChanged();
        } else {
            adapter.imageCache.set(position, null);
        }
    }
}
