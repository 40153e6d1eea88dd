/*
 * Walks through the plug-in as the game would use it, printing each step. First comes
 * load-and-show of one market, then a load of a second market, with show retried until its offers
 * arrive; each opens the wall screen and taps its first row. Then it registers for push messages
 * and delivers one message, up to its notification. This class sets no executor override, so
 * waitFor idles the main looper and polls until each awaited result appears.
 */
package com.lantano.offerwall;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lantano.gcmunityplugin.Constants;
import com.lantano.gcmunityplugin.GCMIntentService;
import com.lantano.gcmunityplugin.GCMLantano;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.TreeMap;
import java.util.function.BooleanSupplier;

/**
 * The start: plays the Unity game's part under Robolectric against the stubs/ server on port 8080
 * (README). Not in the default test run; run it with mvn -B test -Dtest=UnityGameExample, and
 * -DmktId=, -DsecondMktId=, -DappName=, -Dmessage= to change the defaults.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityGameExample {

    @Test
    public void play() throws Exception {
        String mktId = System.getProperty("mktId", "bouncingfish");
        String secondMktId = System.getProperty("secondMktId", "fishpuzzle");
        String appName = System.getProperty("appName", "BouncingFish");
        String message = System.getProperty("message", "Hello");
        // Robolectric then prints Android log lines to the console, so with logging switched on
        // the wall's own log lines appear among the printed steps.
        ShadowLog.stream = System.out;

        UnityPlayerActivity activity = Robolectric.setupActivity(UnityPlayerActivity.class);
        LantanoOfferLog.setLoggable(true);

        System.out.println("== LantanoOfferWallUnityBridge.loadAndShowOfferWall(activity, \"" + mktId + "\")");
        LantanoOfferWallUnityBridge.loadAndShowOfferWall(activity, mktId);
        // The wall opens only if it was started within the wait; otherwise, for instance when no
        // server answers, the step is skipped after five seconds.
        if (waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null)) {
            openWall(activity);
        }

        System.out.println("== LantanoOfferWallUnityBridge.loadOfferWall(activity, \"" + secondMktId + "\")");
        LantanoOfferWallUnityBridge.loadOfferWall(activity, secondMktId);
        // Asked right after load, before the fetch has been delivered, show is expected to print
        // false.
        System.out.println("showOfferWall() before the offers arrive: " + LantanoOfferWallUnityBridge.showOfferWall());
        // showOfferWall itself is the condition: each round idles the looper and tries again, and
        // it turns true once the offers are loaded.
        if (waitFor(LantanoOfferWallUnityBridge::showOfferWall)) {
            System.out.println("showOfferWall() once they arrived: true");
            // The bridge posts the actual show to the UI thread, so the screen's start can appear
            // a little later than the true answer.
            waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
            openWall(activity);
        }

        String serviceUrl = "http://127.0.0.1:8080/register";
        System.out.println("== new GCMLantano(activity, \"" + appName + "\", \"" + serviceUrl + "\")");
        new GCMLantano(activity, appName, serviceUrl);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // The registration is awaited through its cached id, which appears once the service has
        // answered.
        waitFor(() -> preferences.contains("gcm_id"));
        // A TreeMap sorts the cached keys so the printed line has a stable order.
        System.out.println("cached: " + new TreeMap<>(preferences.getAll()));

        System.out.println("== push message \"" + message + "\"");
        // The broadcast imitates the push service delivering a message to this app's package.
        activity.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .addCategory(activity.getPackageName()).putExtra("message", message));
        shadowOf(Looper.getMainLooper()).idle();
        Intent handedOn = shadowOf(activity.getApplication()).getNextStartedService();
        System.out.println("GCMBroadcastReceiver started " + handedOn.getComponent().getShortClassName()
                + " holding a wake lock: " + ShadowPowerManager.getLatestWakeLock().isHeld());
        // startCommand goes through the service's normal start path rather than calling
        // onHandleIntent directly. The wake lock's release marks the end of handling, so it is
        // awaited before the notification is read.
        Robolectric.buildIntentService(GCMIntentService.class, handedOn).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> !ShadowPowerManager.getLatestWakeLock().isHeld());
        Notification notification = shadowOf(notifications).getNotification(Constants.NOTIFICATION_GCM_ID);
        System.out.println("notification: \"" + notification.extras.getString(Notification.EXTRA_TITLE) + "\" / \""
                + notification.extras.getString(Notification.EXTRA_TEXT) + "\", opens "
                + shadowOf(notification.contentIntent).getSavedIntent().getComponent().getShortClassName()
                + "; wake lock released: " + !ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    /** Opens the wall screen that the game started, prints its rows and taps the first. */
    private static void openWall(Activity activity) throws InterruptedException {
        Intent started = shadowOf(activity).getNextStartedActivity();
        LantanoOfferWallActivity wall = Robolectric.buildActivity(LantanoOfferWallActivity.class, started).setup().get();
        ListView list = (ListView) ((ViewGroup) ((ViewGroup) wall.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        OfferAdapter adapter = (OfferAdapter) list.getAdapter();
        // Waits until every row's cache slot holds a non-empty byte array, meaning each icon
        // download has finished.
        waitFor(() -> !adapter.imageCache.contains(null) && adapter.imageCache.stream().noneMatch(icon -> ((byte[]) icon).length == 0));
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) ((ViewGroup) list.getChildAt(i)).getChildAt(0);
            TextView title = (TextView) ((LinearLayout) row.getChildAt(2)).getChildAt(0);
            System.out.println("wall row " + (i + 1) + ": \"" + title.getText() + "\", icon of "
                    + ((byte[]) adapter.imageCache.get(i)).length + " bytes");
        }
        ((ViewGroup) list.getChildAt(0)).getChildAt(0).performClick();
        // The link is started from the wall screen's context.
        Intent opened = shadowOf(wall).getNextStartedActivity();
        System.out.println("tap on row 1 starts " + opened.getAction() + " " + opened.getDataString());
    }

    /** Lets the main looper run until the condition holds, for five seconds at most. */
    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // There are at most 100 rounds with a 50 ms sleep between them, about five seconds in all.
        // The condition is checked after each idle, so the first success returns true at once, and
        // false means it never held.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }
}
