package com.lantano.offerwall;

import com.lantano.server.LantanoServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Runs the stubs/ server on a free port for each test class, points the wall at it and runs each
 * AsyncTask's background work at once.
 */
public abstract class StubServerTestBase {

    private static HttpServer server;
    static String serverOffersUrl;

    @BeforeClass
    public static void startServer() throws Exception {
        server = LantanoServer.start(0);
        serverOffersUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/offers";
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    @Before
    public void pointAtServer() {
        OfferFetchTask.offerServerUrl = serverOffersUrl;
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
    }
}
