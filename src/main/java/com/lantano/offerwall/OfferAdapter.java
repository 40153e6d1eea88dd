/*
 * Builds each list row from scratch in code, without reusing aConvertView: a colored
 * RelativeLayout with the offer icon on the left, an install button on the right and the title
 * with a star rating between them, inside an outer wrapper for the list. The superclass gets no
 * items, so getCount and getItemId work from the offers list directly. Icons use imageCache, which
 * has one slot per offer: null means no download has started, and any other value is decoded each
 * time the row is built. Tapping a row goes to an OfferClickListener for its offer.
 */
package com.lantano.offerwall;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

final class OfferAdapter extends ArrayAdapter {
    final Context context;
    private final ArrayList offers;
    final ArrayList imageCache;
    /**
     * Shared by every adapter, so view ids keep counting up across lists until they wrap.
     */
    private static final AtomicInteger nextIdCounter = new AtomicInteger(1);
    private final int[] rowColors;

    public OfferAdapter(Context aContext, ArrayList someOffers) {
        super(aContext, -1);
        this.imageCache = new ArrayList();
        // Two colors alternate by position: even rows white, odd rows the second; row 3 takes
        // index 3 % 2 = 1.
        this.rowColors = new int[]{Color.WHITE, -1118482};
        this.context = aContext;
        this.offers = someOffers;
        // One null slot per offer, so imageCache.get and set by position stay in range.
        if (someOffers != null && someOffers.size() > 0) {
            for (int i = 0; i < someOffers.size(); ++i) {
                imageCache.add(null);
            }
        }
    }

    public final int getCount() {
        return this.offers.size();
    }

    public final long getItemId(int aPosition) {
        return aPosition;
    }

    public final View getView(int aPosition, View aConvertView, ViewGroup aParent) {
        Display display = ((WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        OfferModel offer = (OfferModel) this.offers.get(aPosition);
        RelativeLayout viewRowLayout = new RelativeLayout(this.context);
        viewRowLayout.setBackgroundColor(this.rowColors[aPosition % this.rowColors.length]);
        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        // create offer icon
        ImageView offerIcon = new ImageView(this.context);
        offerIcon.setId(nextViewId());
        offerIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Density is cast to int before multiplying, so 1.5 gives 10 × 1 = 10 px and 2.75 gives 20
        // px; the description insets below truncate the same way.
        offerIcon.setPadding(10 * (int) displayMetrics.density, 10 * (int) displayMetrics.density, 10 * (int) displayMetrics.density, 10 * (int) displayMetrics.density);
        // A 64 dp square, e.g. 96 px at density 1.5.
        RelativeLayout.LayoutParams iconLayoutParams = new RelativeLayout.LayoutParams((int) (64.0F * displayMetrics.density),
                (int) (64.0F * displayMetrics.density));
        viewRowLayout.addView(offerIcon, iconLayoutParams);

        // create button
        ImageButton offerButton = new ImageButton(this.context);
        offerButton.setId(nextViewId());
        // 90 × 40 dp, e.g. 135 × 60 px at density 1.5.
        RelativeLayout.LayoutParams buttonLayoutParams = new RelativeLayout.LayoutParams((int) (90.0F * displayMetrics.density),
                (int) (40.0F * displayMetrics.density));
        buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        buttonLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        offerButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        offerButton.setImageDrawable(OfferwallIcon.INSTALL.loadDrawable(this.context));
        // Removes the button's default background so only the install drawable is drawn.
        offerButton.setBackgroundResource(0);
        viewRowLayout.addView(offerButton, buttonLayoutParams);

        // create layout
        LinearLayout descriptionLayout = new LinearLayout(this.context);
        RelativeLayout.LayoutParams descriptionLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        descriptionLayout.setOrientation(LinearLayout.VERTICAL);
        descriptionLayout.setPadding(0, 5 * (int) displayMetrics.density, 15 * (int) displayMetrics.density, 5 * (int) displayMetrics.density);
        descriptionLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // Right of the icon and left of the button, so the text fills the space between them.
        descriptionLayoutParams.addRule(RelativeLayout.RIGHT_OF, offerIcon.getId());
        descriptionLayoutParams.addRule(RelativeLayout.LEFT_OF, offerButton.getId());

        // Create offer title text
        TextView offerTitle = new TextView(this.context);
        RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        offerTitle.setTextColor(Color.BLACK);
        offerTitle.setTextSize(16.0F);
        offerTitle.setSingleLine(true);
        offerTitle.setText(offer.getTitle());
        descriptionLayout.addView(offerTitle, titleLayoutParams);

        // Create offer point rating
        RatingBar offerPoints = new RatingBar(this.context, null, android.R.attr.ratingBarStyleSmall);
        RelativeLayout.LayoutParams ratingLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        descriptionLayoutParams.addRule(RelativeLayout.RIGHT_OF, offerIcon.getId());
        descriptionLayoutParams.addRule(RelativeLayout.LEFT_OF, offerButton.getId());
        offerPoints.setNumStars(5);
        offerPoints.setIsIndicator(true);
        offerPoints.setStepSize(0.5F);
        // Drawn afresh on every build of the row, so the stars of one offer can change when the
        // list rebuilds it.
        offerPoints.setRating(3 + (new Random()).nextInt(3) + 0.5F);
        descriptionLayout.addView(offerPoints, ratingLayoutParams);

        // Add description layout
        viewRowLayout.addView(descriptionLayout, descriptionLayoutParams);

        // A null slot means no download has started for this position yet.
        if (imageCache.get(aPosition) == null) {
            // An empty array marks the download as under way, so rows built meanwhile (ListView
            // builds each row more than once while it measures) start no other.
            imageCache.set(aPosition, new byte[0]);
            ImageLoadTask downloadTask = new ImageLoadTask(new ImageDecodeCallback(this, aPosition));
            downloadTask.setTarget(offerIcon);
            // A single-element array, since ImageLoadTask joins its strings into one URL.
            downloadTask.execute(new String[]{offer.getImageUrl()});
        } else {
            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            decodeOptions.inPurgeable = true;
            // Decodes at a quarter of the width and height, e.g. 256 × 256 becomes 64 × 64.
            decodeOptions.inSampleSize = 4;
            byte[] imageData = (byte[]) imageCache.get(aPosition);
            // While the slot still holds the empty marker, decodeByteArray gets zero bytes and
            // returns null, leaving the icon blank.
            offerIcon.setImageBitmap(BitmapFactory.decodeByteArray(imageData, 0, imageData.length, decodeOptions));
        }

        viewRowLayout.setOnClickListener(new OfferClickListener(this, offer));
        RelativeLayout rowWrapper = new RelativeLayout(this.context);
        // The wrapper carries the AbsListView.LayoutParams a ListView child uses, while the inner
        // row fills it.
        rowWrapper.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        rowWrapper.addView(viewRowLayout, relativeLayoutParams);
        return rowWrapper;
    }

    /**
     * Returns the current counter value and advances it, wrapping after 16777215 back to 1, so ids
     * stay between 1 and 16777215; e.g. at 16777215 it returns that value and stores 1.
     */
    private static int nextViewId() {
        int result;
        int newValue;

        // compareAndSet fails if another thread moved the counter since get, and the loop then
        // retries with the new value, so no value is handed out twice from the same counter state.
        do {
            result = nextIdCounter.get();
            newValue = result + 1;
            if (newValue > 16777215) {
                newValue = 1;
            }
        } while (!nextIdCounter.compareAndSet(result, newValue));

        return result;
    }
}
