/*
 * Allows one offer fetch at a time and opens the offer screen from whatever offers the object
 * holds. load swaps in a new OfferFetchTask tied to this object through a WallOffersCallback. The
 * listener, offers and showWhenLoaded fields are package-private, so other code in the package can
 * reach them. show and isOffersLoaded depend only on the offers list, which starts empty.
 */
package com.lantano.offerwall;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches offers for a mktId and shows them in LantanoOfferWallActivity. The constructor fails fast
 * when setup is incomplete.
 */
public class LantanoOfferWall {

    private final Context context;
    private final String mktId;
    private OfferFetchTask offerLoadTask;

    LantanoOfferWallListener listener;
    ArrayList offers;
    boolean showWhenLoaded;

    public LantanoOfferWall(Context aContext, String aMktid) {
        if (aContext == null || aMktid == null || aMktid.trim().equals("")) {
            throw new OfferWallException("You must specify a Context and a mktId");
        } else {
            this.context = aContext;
            this.mktId = aMktid;

            if (this.context.checkCallingOrSelfPermission(Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
                throw new OfferWallException("Missing <uses-permission android:name=\"android.permission.INTERNET\" /> entry in the AndroidManifest.xml file");
            }

            Intent lantanoOfferWallIntent = new Intent(this.context, LantanoOfferWallActivity.class);

            // Catches a missing activity declaration here rather than at the first show.
            List activityList = this.context.getPackageManager().queryIntentActivities(lantanoOfferWallIntent, PackageManager.MATCH_DEFAULT_ONLY);

            if (activityList.size() <= 0) {
                throw new OfferWallException("Missing LantanoOfferWallActivity declaration in the AndroidManifest.xml file");
            }

            this.offers = new ArrayList();
            this.showWhenLoaded = false;

            // Never executed, so its status stays PENDING and the first load call starts a real
            // fetch.
            offerLoadTask = new OfferFetchTask();
        }
    }

    public void setListener(LantanoOfferWallListener aListener) {
        this.listener = aListener;
    }

    public void load(LantanoOfferWallListener aListener) {
        this.listener = aListener;
        this.load();
    }

    public void load() {
        // Only a running fetch blocks; a finished task is replaced because an AsyncTask can
        // execute just once. loadAndShow during a fetch still sets showWhenLoaded, and this branch
        // only logs.
        if (offerLoadTask.getStatus() != AsyncTask.Status.RUNNING) {
            offerLoadTask = new OfferFetchTask(this.context, mktId, new WallOffersCallback(this));
            offerLoadTask.execute();
        } else {
            LantanoOfferLog.d("LantanoOfferWall is already fetching offers");
        }
    }

    public boolean show() {
        boolean hasOfferscreenShowed = false;

        // With no offers nothing is started and false is returned.
        if (this.offers.size() > 0) {
            Intent offerWallIntent = new Intent(this.context, LantanoOfferWallActivity.class);
            // The raw list must hold Parcelable elements such as OfferModel for the intent extra.
            offerWallIntent.putParcelableArrayListExtra(LantanoOfferWallActivity.KEY_OFFERS, this.offers);
            offerWallIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            // Any other Context, such as the application, can start an activity only in a new task.
            if (!(context instanceof Activity)) {
                offerWallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(offerWallIntent);

            if (this.listener != null) {
                // Fires once startActivity returns, before the screen is necessarily visible.
                this.listener.onOffersScreenShowed();
            }

            hasOfferscreenShowed = true;
        } else {
            LantanoOfferLog.d("Did you call load() method? Maybe there was an error loading offers, or they are not loaded yet");
        }

        return hasOfferscreenShowed;
    }

    /**
     * True once the offers list holds at least one offer.
     */
    public boolean isOffersLoaded() {
        return (offers.size() > 0);
    }

    public void loadAndShow(LantanoOfferWallListener aListener) {
        this.listener = aListener;
        this.loadAndShow();
    }

    public void loadAndShow() {
        this.showWhenLoaded = true;
        this.load();
    }

    static ArrayList filterOffersWithTitle(OfferModel[] aOffers) {
        ArrayList offers = new ArrayList();

        for (OfferModel offer : aOffers) {
            // Titles that are empty or only whitespace are dropped, e.g. "A", "  ", "B" keeps A
            // and B.
            if (!offer.getTitle().trim().equals("")) {
                offers.add(offer);
            }
        }

        return offers;
    }

}
