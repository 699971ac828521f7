package io.zalvitra.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;

import app.inapp.display.InAppMessageManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the server stand-in once for the test run, points the SDK at it, and puts the SDK's
 * process-wide singletons back to a fresh start before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInSupport {
    public static final String KEY = "test-service-key";
    public static final StandInServer server = startStandIn();

    public Application app;

    @Before
    public void startFresh() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Zalvitra.authenticated = false;
        Zalvitra.getInstance().inAppMessageTimer = null;
        InAppMessageManager manager = InAppMessageManager.getInstance();
        manager.preferences = null;
        manager.sessionTimer = null;
        manager.reminderTimer = null;
        manager.currentActivity = null;
        manager.windowHolder.messageView = null;
        ZalvitraConfig.Options.inAppMessageMarginTop = null;
        server.received.clear();
        ShadowLog.clear();
    }

    /** Runs before the SDK's classes load, since Endpoints reads the server address once. */
    public static StandInServer startStandIn() {
        try {
            StandInServer standIn = new StandInServer(0, Collections.singletonMap(KEY, "io.zalvitra.message"));
            System.setProperty("zalvitra.server", "http://localhost:" + standIn.port());
            return standIn;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @After
    public void finishQueuedWork() throws Exception {
        drain();
    }

    /** Configures the SDK with the given key, as a host does, and waits for its queued work. */
    public void configure(String key) throws Exception {
        ZalvitraConfig.Builder.apiKey = key;
        Zalvitra.configure(app, new ZalvitraConfig());
        drain();
    }

    /**
     * Waits until the SDK's executor and the main looper have run all work queued so far, and the
     * work that it queued in turn.
     */
    public static void drain() throws Exception {
        ThreadPoolExecutor executor = Zalvitra.getInstance().executor;
        for (int quiet = 0; quiet < 2; ) {
            CountDownLatch done = new CountDownLatch(1);
            executor.execute(done::countDown);
            assertTrue(done.await(30, TimeUnit.SECONDS));
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            quiet = executor.getQueue().isEmpty() && executor.getActiveCount() == 0 ? quiet + 1 : 0;
        }
    }

    /** The bodies the stand-in received on a path. */
    public static List<JsonObject> sent(String path) {
        List<JsonObject> bodies = new ArrayList<>();
        synchronized (server.received) {
            for (String line : server.received) {
                if (line.startsWith(path + " ")) {
                    bodies.add(JsonParser.parseString(line.split(" ", 3)[2]).getAsJsonObject());
                }
            }
        }
        return bodies;
    }

    /** The bodies sent on a path whose member has the given value. */
    public static List<JsonObject> sentWith(String path, String member, String value) {
        List<JsonObject> bodies = sent(path);
        bodies.removeIf(body -> !body.has(member) || !value.equals(body.get(member).getAsString()));
        return bodies;
    }

    /** The one body sent on a path with the given event code. */
    public static JsonObject sentEvent(String path, String eventCode) {
        List<JsonObject> bodies = sentWith(path, "eventCode", eventCode);
        assertEquals("sent once: " + eventCode, 1, bodies.size());
        return bodies.get(0);
    }

    public static boolean warned(String message) {
        return ShadowLog.getLogsForTag(Zalvitra.TAG).stream().anyMatch(log -> message.equals(log.msg));
    }
}
