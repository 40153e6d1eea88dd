/*
 * Checks the static bridge that the Unity game calls: load, show, load-and-show, and the events it
 * forwards to the game object. setUp captures standard output, where each UnitySendMessage appears
 * as a line. received() strips the game object prefix and the empty argument from those lines,
 * leaving one method name per line in the order sent.
 */
package com.lantano.offerwall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

@RunWith(RobolectricTestRunner.class)
public class LantanoOfferWallUnityBridgeTest extends StubServerTestBase {

    private final PrintStream out = System.out;
    /** What the game's scripts received, one UnitySendMessage line each. */
    private final ByteArrayOutputStream game = new ByteArrayOutputStream();
    private UnityPlayerActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(UnityPlayerActivity.class);
        // Autoflush is turned on so each line reaches the buffer as soon as it is printed.
        System.setOut(new PrintStream(game, true));
    }

    @After
    public void restoreOut() {
        System.setOut(out);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String received() {
        return game.toString().replace("UnitySendMessage LantanoOfferWall.", "").replace("(\"\")", "").trim();
    }

    @Test
    public void loadThenShowSendsEachEventToTheGame() {
        // The unknown market fails first, so its event leads the sequence; the following load
        // replaces it with a market that has offers.
        LantanoOfferWallUnityBridge.loadOfferWall(activity, "nosuchmarket");
        idle();
        LantanoOfferWallUnityBridge.loadOfferWall(activity, "bouncingfish");
        // The second fetch's result is only delivered when the looper idles, so until then show
        // must refuse.
        assertFalse(LantanoOfferWallUnityBridge.showOfferWall());
        idle();

        assertTrue(LantanoOfferWallUnityBridge.showOfferWall());
        idle();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(LantanoOfferWallActivity.class.getName(), started.getComponent().getClassName());
        // One event per step, in order: the failed load, the good load, then the shown screen.
        assertEquals("onOffersReceiveFailed\nonOffersLoaded\nonOffersScreenShowed", received());
    }

    @Test
    public void loadAndShowOpensTheWallByItself() {
        LantanoOfferWallUnityBridge.loadAndShowOfferWall(activity, "fishpuzzle");
        idle();

        Intent started = shadowOf(activity).getNextStartedActivity();
        // Both fishpuzzle offers travel in the started intent, and no explicit show call was
        // needed.
        assertEquals(2, started.getParcelableArrayListExtra(LantanoOfferWallActivity.KEY_OFFERS).size());
        assertEquals("onOffersLoaded\nonOffersScreenShowed", received());
    }
}
