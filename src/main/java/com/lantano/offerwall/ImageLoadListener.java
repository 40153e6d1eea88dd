/*
 * Callback that receives downloaded image bytes together with the view they were fetched for.
 */
package com.lantano.offerwall;

import android.widget.ImageView;

interface ImageLoadListener {

    void onImageLoaded(byte[] bytes, ImageView target);

}
