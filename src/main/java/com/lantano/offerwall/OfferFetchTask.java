package com.lantano.offerwall;

import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Fetches the offers of a mktId from the offer server in the background and hands them to the
 * callback on the UI thread. The server answers a JSON array of {title, imageUrl, link}.
 */
final class OfferFetchTask extends AsyncTask {

    /**
     * The offer server; the mktId goes in its "mktId" query parameter.
     */
    static String offerServerUrl = "http://127.0.0.1:8080/offers";

    private final String mktId;
    private final WallOffersCallback callback;
    private String failure;

    OfferFetchTask() {
        this(null, null, null);
    }

    OfferFetchTask(Context aContext, String aMktId, WallOffersCallback aCallback) {
        this.mktId = aMktId;
        this.callback = aCallback;
    }

    protected final Object doInBackground(Object[] aParams) {
        HttpURLConnection urlConnection = null;

        try {
            URL url = new URL(offerServerUrl + "?mktId=" + URLEncoder.encode(mktId, "UTF-8"));
            urlConnection = (HttpURLConnection) url.openConnection();
            // An error status makes getInputStream throw, which counts as a failed fetch.
            InputStream inStream = urlConnection.getInputStream();
            JSONArray jsonOffers = new JSONArray(new String(ImageLoadTask.readAllBytes(inStream), "UTF-8"));
            inStream.close();

            OfferModel[] offers = new OfferModel[jsonOffers.length()];
            for (int i = 0; i < offers.length; ++i) {
                JSONObject jsonOffer = jsonOffers.getJSONObject(i);
                offers[i] = new OfferModel();
                offers[i].setTitle(jsonOffer.optString("title"));
                offers[i].setImageUrl(jsonOffer.optString("imageUrl"));
                offers[i].setLink(jsonOffer.optString("link"));
            }

            return offers;
        } catch (Exception e) {
            failure = e.toString();
            return null;
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    protected final void onPostExecute(Object aResult) {
        if (aResult != null) {
            callback.onOffersFetched((OfferModel[]) aResult);
        } else {
            callback.onFetchFailed(failure);
        }
    }

}
