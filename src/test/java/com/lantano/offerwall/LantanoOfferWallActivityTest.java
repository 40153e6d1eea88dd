/*
 * Checks the wall screen against the stub server. It covers the header image, one row per titled
 * offer with its icon, install button and title, icon bytes kept in the adapter's imageCache, a
 * tap opening the row's link, and the screen finishing when it has no offers. The executor
 * override records each background task before running it on the calling thread, so the tests can
 * count icon downloads. openWall clears that record after the offer fetch, so only downloads the
 * screen starts are counted.
 */
package com.lantano.offerwall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LantanoOfferWallActivityTest extends StubServerTestBase {

    private final List<Runnable> downloads = new ArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void countDownloads() {
        // JUnit runs the base class's @Before first, so this override replaces its inline executor
        // for these tests.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            downloads.add(task);
            task.run();
        });
    }

    /** Loads the market's offers and starts the screen with the intent that show() starts. */
    private LantanoOfferWallActivity openWall() {
        LantanoOfferWall wall = new LantanoOfferWall(app, "bouncingfish");
        wall.load();
        // Idling delivers the fetched offers to the wall; before that, show would find none and
        // start nothing.
        shadowOf(Looper.getMainLooper()).idle();
        wall.show();
        // show starts the screen through the application. The started intent, which carries the
        // offers, is used here to build the activity by hand.
        Intent started = shadowOf(app).getNextStartedActivity();
        // Drops the offer fetch from the record, so downloads holds only the icon loads the screen
        // starts.
        downloads.clear();
        LantanoOfferWallActivity activity = Robolectric.buildActivity(LantanoOfferWallActivity.class, started).setup().get();
        // Runs the icon callbacks posted back to the main thread, so the rows hold their decoded
        // icons.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static ListView listOf(LantanoOfferWallActivity activity) {
        // The content root's first child is the vertical layout that holds the header image at
        // index 0 and the list at index 1.
        LinearLayout container = (LinearLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        return (ListView) container.getChildAt(1);
    }

    @Test
    public void screenShowsHeaderAndARowPerOfferWithItsIcon() throws Exception {
        LantanoOfferWallActivity activity = openWall();
        LinearLayout container = (LinearLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        ListView list = listOf(activity);

        assertNotNull(((ImageView) container.getChildAt(0)).getDrawable());
        // The bouncingfish market yields two titled offers, hence two rows.
        assertEquals(2, list.getChildCount());
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each list child wraps the row layout: the icon at 0, the install button at 1, and at
            // 2 a layout whose first child is the title.
            ViewGroup row = (ViewGroup) ((ViewGroup) list.getChildAt(i)).getChildAt(0);
            // Decoded from imageCache at a quarter of the stubs' 48 px icons.
            assertEquals(12, iconWidth(row));
            assertNotNull(((ImageButton) row.getChildAt(1)).getDrawable());
            titles.add(((TextView) ((LinearLayout) row.getChildAt(2)).getChildAt(0)).getText().toString());
        }
        assertEquals(List.of("Jumping Frog", "Space Turtle"), titles);
        // Exactly one download per row.
        assertEquals(2, downloads.size());

        OfferAdapter adapter = (OfferAdapter) list.getAdapter();
        // Row 0's cache slot must hold the very bytes of the stub icon file.
        assertTrue(Arrays.equals(Files.readAllBytes(Paths.get("stubs/icons/green.png")), (byte[]) adapter.imageCache.get(0)));
        downloads.clear();
        // A row rebuilt with no view to reuse must take its icon from imageCache: no new download,
        // and the same 12 px decode.
        ViewGroup rebuilt = (ViewGroup) ((ViewGroup) adapter.getView(0, null, list)).getChildAt(0);
        assertEquals(0, downloads.size());
        assertEquals(12, iconWidth(rebuilt));
    }

    private static int iconWidth(ViewGroup row) {
        return ((BitmapDrawable) ((ImageView) row.getChildAt(0)).getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void tapOnARowOpensItsLink() {
        LantanoOfferWallActivity activity = openWall();
        ViewGroup row = (ViewGroup) ((ViewGroup) listOf(activity).getChildAt(1)).getChildAt(0);

        row.performClick();

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.com/apps/spaceturtle", opened.getDataString());
    }

    @Test
    public void screenWithoutOffersFinishes() {
        // Started with no offers in its intent, the screen is expected to finish itself at once.
        assertTrue(Robolectric.buildActivity(LantanoOfferWallActivity.class).setup().get().isFinishing());
    }
}
