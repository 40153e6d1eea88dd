/*
 * Builds its screen entirely in code: a green vertical container with a header image over a list
 * of the offers passed in the intent, in an untitled dialog-themed window with a transparent
 * background. It finishes at once when the offers extra is missing, unreadable or empty.
 */
package com.lantano.offerwall;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;

public class LantanoOfferWallActivity extends Activity {

    private static String TAG = "LantanoOfferWallActivity";
    public static final String KEY_OFFERS = "KEY_OFFERS";
    private ArrayList offers;

    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // Has to come before setContentView, which happens only further down.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setTheme(android.R.style.Theme_Dialog);

        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        try {
            // On failure offers stays null, so the check below also calls finish.
            offers = getIntent().getParcelableArrayListExtra(KEY_OFFERS);
        } catch (Exception e) {
            finish();
        }

        if (offers != null && offers.size() > 0) {
            // Create layout container
            LinearLayout container = new LinearLayout(this);
            container.setOrientation(LinearLayout.VERTICAL);
            container.setBackgroundColor(Color.parseColor("#FF33c388"));

            // Create titlebar image view
            ImageView headerImage = new ImageView(this);
            headerImage.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    (int) (32.0f * getResources().getDisplayMetrics().density + 0.5f)));
            headerImage.setImageDrawable(OfferwallIcon.HEADER.loadDrawable(this));
            headerImage.setScaleType(ImageView.ScaleType.FIT_CENTER);

            // Create listview
            ListView listView = new ListView(this);
            // No separators between rows; OfferAdapter alternates row colors instead.
            listView.setDivider(null);
            listView.setAdapter(new OfferAdapter(this, offers));

            // Add widgets to layout
            container.addView(headerImage);
            container.addView(listView);
            this.setContentView(container);
        } else {
            finish();
        }

    }
}
