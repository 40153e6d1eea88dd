/*
 * Tests LantanoOfferWall's own API against the stub server. It covers load then show, loadAndShow,
 * failure for an unknown market or an unreachable server, one fetch at a time, the constructor's
 * checks, the logging switch and parcelling of OfferModel. The recorder listener appends each
 * event's name, so the tests compare event sequences. Fetches run inline through the base class,
 * but their results reach the wall only when the main looper is idled.
 */
package com.lantano.offerwall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OfferWallTest extends StubServerTestBase {

    private final List<String> events = new ArrayList<>();
    private final LantanoOfferWallListener recorder = new LantanoOfferWallListener() {
        public void onOffersReceiveFailed() { events.add("failed"); }
        public void onOffersLoaded() { events.add("loaded"); }
        public void onOffersScreenShowed() { events.add("showed"); }
    };
    private final Application app = RuntimeEnvironment.getApplication();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> titles(List<OfferModel> offers) {
        List<String> titles = new ArrayList<>();
        for (OfferModel offer : offers) {
            titles.add(offer.getTitle());
        }
        return titles;
    }

    @Test
    public void loadKeepsTitledOffersThenShowStartsTheWall() {
        LantanoOfferWall wall = new LantanoOfferWall(app, "bouncingfish");
        // With nothing loaded yet there are no offers, so show must refuse.
        assertFalse(wall.show());

        wall.load(recorder);
        idle();

        // The fetched offers are filtered down to those with a title; for bouncingfish two remain,
        // in server order.
        assertEquals(List.of("Jumping Frog", "Space Turtle"), titles(wall.offers));
        assertEquals(List.of("loaded"), events);
        assertTrue(wall.show());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(LantanoOfferWallActivity.class.getName(), started.getComponent().getClassName());
        // Started from the application, not an activity, so it needs a task of its own.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // The offers reach the screen parcelled in the intent under KEY_OFFERS, in the order the
        // wall kept them.
        List<OfferModel> parcelled = started.getParcelableArrayListExtra(LantanoOfferWallActivity.KEY_OFFERS);
        assertEquals(List.of("Jumping Frog", "Space Turtle"), titles(parcelled));
        // A successful show adds its event after the load's.
        assertEquals(List.of("loaded", "showed"), events);
    }

    @Test
    public void loadAndShowOpensTheWallWhenOffersArrive() {
        new LantanoOfferWall(app, "fishpuzzle").loadAndShow(recorder);
        idle();

        assertEquals(List.of("loaded", "showed"), events);
        Intent started = shadowOf(app).getNextStartedActivity();
        List<OfferModel> parcelled = started.getParcelableArrayListExtra(LantanoOfferWallActivity.KEY_OFFERS);
        // loadAndShow needs no separate show call: the screen starts once the offers arrive, with
        // fishpuzzle's two offers in server order.
        assertEquals(List.of("Ocean Blocks", "Crab Run"), titles(parcelled));
    }

    @Test
    public void unknownMarketAndDownServerFail() {
        LantanoOfferWall wall = new LantanoOfferWall(app, "nosuchmarket");
        // The unknown market fails, so loadAndShow must show nothing.
        wall.loadAndShow(recorder);
        idle();

        // Nothing is expected to listen on port 1, so the fetch fails to connect. offerServerUrl
        // is static, but the base class resets it before each test.
        OfferFetchTask.offerServerUrl = "http://127.0.0.1:1/offers";
        new LantanoOfferWall(app, "bouncingfish").load(recorder);
        idle();

        // One failure per wall, with no loaded or showed event, and no screen started.
        assertEquals(List.of("failed", "failed"), events);
        assertFalse(wall.isOffersLoaded());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void loadStartsNoSecondFetchWhileOneRuns() {
        List<Runnable> queued = new ArrayList<>();
        // queued::add stores tasks without running them, so the first fetch is still pending when
        // load is called again.
        ShadowPausedAsyncTask.overrideExecutor(queued::add);
        LantanoOfferWall wall = new LantanoOfferWall(app, "bouncingfish");

        wall.load();
        wall.load();

        // The second load must see the pending fetch and queue no task of its own.
        assertEquals(1, queued.size());
    }

    @Test
    public void constructorRefusesIncompleteSetup() {
        // Each case must throw OfferWallException: a null context, a blank mktId, a missing
        // INTERNET permission, and the wall screen missing from the package.
        assertRefused(null, "bouncingfish");
        assertRefused(app, " ");

        shadowOf(app).denyPermissions(Manifest.permission.INTERNET);
        assertRefused(app, "bouncingfish");

        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        // INTERNET is granted back first, so only the removed activity can cause this refusal.
        shadowOf(app.getPackageManager()).removeActivity(new ComponentName(app, LantanoOfferWallActivity.class));
        assertRefused(app, "bouncingfish");
    }

    private static void assertRefused(Application context, String mktId) {
        try {
            new LantanoOfferWall(context, mktId);
            fail("accepted " + context + ", " + mktId);
        } catch (OfferWallException expected) {
        }
    }

    @Test
    public void logLinesAppearOnlyWhileLoggable() {
        LantanoOfferWall wall = new LantanoOfferWall(app, "bouncingfish");
        try {
            // show with no offers logs a line; with logging switched off, nothing may appear under
            // the tag.
            LantanoOfferLog.setLoggable(false);
            wall.show();
            assertEquals(0, ShadowLog.getLogsForTag("LantanoAdLog").size());

            LantanoOfferLog.setLoggable(true);
            wall.show();
            assertTrue(new LantanoOfferLog().isLoggable());
            // The test expects the second line logged under the tag to begin with the load hint.
            assertTrue(ShadowLog.getLogsForTag("LantanoAdLog").get(1).msg.startsWith("Did you call load()"));
        } finally {
            // The logging switch is static, so it is turned off again for the tests that follow.
            LantanoOfferLog.setLoggable(false);
        }
    }

    @Test
    public void offerSurvivesAParcel() {
        OfferModel offer = new OfferModel();
        offer.setTitle("Jumping Frog");
        offer.setImageUrl("http://127.0.0.1/icons/green.png");
        offer.setLink("https://example.com/apps/jumpingfrog");
        Parcel parcel = Parcel.obtain();
        offer.writeToParcel(parcel, 0);
        // The parcel is rewound before reading, since writing left its position at the end.
        parcel.setDataPosition(0);

        OfferModel copy = (OfferModel) OfferModel.CREATOR.createFromParcel(parcel);

        assertEquals(List.of("Jumping Frog", "http://127.0.0.1/icons/green.png", "https://example.com/apps/jumpingfrog"),
                List.of(copy.getTitle(), copy.getImageUrl(), copy.getLink()));
        // newArray only has to return an array of the requested length.
        assertEquals(2, OfferModel.CREATOR.newArray(2).length);
    }
}
