/*
 * Checks the push plug-in against a local stub server that is started once for the class. It
 * covers registration reporting and caching in the default shared preferences, refusal of bad
 * arguments, and the path a broadcast push message takes through GCMBroadcastReceiver and
 * GCMIntentService to a notification. Before each test, setUp makes AsyncTask work run on the
 * calling thread and empties the server's recorded registrations. That way the assertions can
 * follow a GCMLantano constructor directly, and each test sees only its own reports.
 */
package com.lantano.gcmunityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.lantano.server.LantanoServer;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class GCMLantanoTest {

    private static HttpServer server;
    private static String serverUrl;

    private Application app;
    private SharedPreferences preferences;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system choose a free port, and serverUrl is built from the port the
        // server actually bound.
        server = LantanoServer.start(0);
        serverUrl = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    @Before
    public void setUp() {
        // The work started by a GCMLantano constructor has then already run when the next line
        // checks its effects, so no test needs to wait.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        app = RuntimeEnvironment.getApplication();
        preferences = PreferenceManager.getDefaultSharedPreferences(app);
        // registrations is static and shared by the whole class, so it is emptied here; otherwise
        // the index 0 and the count of one checked below could see another test's report.
        LantanoServer.registrations.clear();
    }

    @Test
    public void registrationIsReportedAndCachedOnce() {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification is posted first under the plug-in's id, so the test can check that
        // constructing GCMLantano removes one left from before.
        notifications.notify(Constants.NOTIFICATION_GCM_ID, new Notification());

        new GCMLantano(app, "BouncingFish", serverUrl + "/register");

        assertNull(shadowOf(notifications).getNotification(Constants.NOTIFICATION_GCM_ID));

        String gcmId = preferences.getString("gcm_id", "");
        String userId = preferences.getString("gcm_user_id", "");
        // The cached user id is expected to be exactly nine digits, and the cached expiry time
        // must lie in the future.
        assertTrue(userId.matches("[0-9]{9}"));
        assertEquals(1, preferences.getInt("gcm_app_version", 0));
        assertTrue(preferences.getLong("gcm_expiration_time", 0) > System.currentTimeMillis());
        // The server's record must be built from the values just cached, so the report and the
        // cache have to agree.
        assertEquals("app=BouncingFish user=" + userId + " reg=" + gcmId, LantanoServer.registrations.get(0));

        // A second construction through init must find the cached registration and report nothing
        // new, which the count of one below confirms.
        new GCMLantano(app).init("BouncingFish", serverUrl + "/register");

        assertEquals(1, LantanoServer.registrations.size());
    }

    @Test
    public void anAnswerOtherThanOneCachesNothing() {
        // A URL that answers with an icon, not with the service's "1".
        new GCMLantano(app, "BouncingFish", serverUrl + "/icons/red.png");

        // Both keys must be absent, not just empty, so an unexpected answer leaves no partial
        // cache behind.
        assertFalse(preferences.contains("gcm_id"));
        assertFalse(preferences.contains("gcm_user_id"));
    }

    @Test
    public void initRefusesBlankAppNameAndBadUrl() {
        // The refused pairs are a whitespace-only app name, an empty URL and a string that is no
        // URL. Each must throw, and any RuntimeException subclass passes.
        String[][] refused = {{" ", serverUrl + "/register"}, {"BouncingFish", ""}, {"BouncingFish", "not a url"}};
        for (String[] arguments : refused) {
            try {
                new GCMLantano(app, arguments[0], arguments[1]);
                fail("accepted " + arguments[0] + ", " + arguments[1]);
            } catch (RuntimeException expected) {
            }
        }
    }

    @Test
    public void pushMessageBecomesANotificationThroughTheReceiver() {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // deliver already asserts that the receiver handed the message on with a wake lock held;
        // the checks below cover what the service made of it.
        deliver(new Intent().putExtra("message", "Hello"));

        Notification notification = shadowOf(notifications).getNotification(Constants.NOTIFICATION_GCM_ID);
        assertEquals("Will The Fish", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Hello", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(UnityPlayerActivity.class.getName(), opens.getComponent().getClassName());
        // A released wake lock shows that the service completed the wakeful intent after handling
        // it.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

        notifications.cancelAll();
        // A deleted-messages notice is expected to post nothing. Cancelling first ensures that a
        // null below cannot come from the earlier notification.
        deliver(new Intent().putExtra("message_type", "deleted_messages").putExtra("total_deleted", "3"));

        assertNull(shadowOf(notifications).getNotification(Constants.NOTIFICATION_GCM_ID));
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    /** Broadcasts the message as the push service does, then runs the service the receiver started. */
    private void deliver(Intent message) {
        // The action and the app's package as category mimic a delivery from the push service.
        app.sendBroadcast(message.setAction("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName()));
        // Broadcasts are delivered through the main looper, so the receiver's onReceive has only
        // run once the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();

        Intent handedOn = shadowOf(app).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), handedOn.getComponent().getClassName());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // Calling onHandleIntent directly handles the message on the test thread before deliver
        // returns.
        Robolectric.buildIntentService(GCMIntentService.class, handedOn).create().get().onHandleIntent(handedOn);
    }
}
