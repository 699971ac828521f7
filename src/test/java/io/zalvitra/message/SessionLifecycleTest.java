/*
 * Drives sessions and stored push campaigns through Robolectric activity lifecycles, with the
 * SDK's callbacks registered on the Application. Each test then checks the events on the event
 * path, the SDK's own preferences and the service it starts. Time advances through the main
 * looper's idleFor, so the thirty-minute session and campaign-clearing timers fire on the
 * simulated clock. drain after each step lets the executor work they queue finish. Session events
 * are told apart by eventType, ASS for a start and ASE for an end. Push events are told apart by
 * eventCode, PR on delivery and PO when opened.
 */
package io.zalvitra.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import sdk.core.internal.common.Endpoints;
import sdk.core.internal.storage.AppPreferences;

/**
 * Sessions and stored push campaigns, driven through the lifecycle callbacks registered with the
 * Application as a host registers them.
 */
public class SessionLifecycleTest extends StandInSupport {
    final Zalvitra zalvitra = Zalvitra.getInstance();
    SharedPreferences prefs;

    @Before
    public void configureAndRegister() throws Exception {
        configure(KEY);
        app.registerActivityLifecycleCallbacks(zalvitra.getActivityLifecycleCallbacks());
        // The SDK's own preferences instance, so reads here see the values it writes.
        prefs = zalvitra.preferences;
        // Forgets services started during configure, so a test sees only those its own lifecycle
        // steps start.
        shadowOf(app).clearStartedServices();
    }

    static List<JsonObject> events(String eventType) {
        return sentWith(Endpoints.EVENT_PATH, "eventType", eventType);
    }

    static List<JsonObject> withCode(String eventCode) {
        return sentWith(Endpoints.EVENT_PATH, "eventCode", eventCode);
    }

    static void minutesPass(int minutes) throws Exception {
        // Advances the main looper's clock so timers scheduled on it fire, then waits for the
        // executor work they queue.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutes));
        drain();
    }

    boolean sessionActive() {
        return prefs.getBoolean(AppPreferences.KEY_SESSION_ACTIVE, false);
    }

    String storedCampaigns() {
        // An empty string is both the default here and the stored value after clearing, so one
        // assertion covers both cases.
        return prefs.getString(AppPreferences.KEY_CAMPAIGNS, "");
    }

    @Test
    public void theFirstResumeStartsOneSession() throws Exception {
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        drain();
        assertTrue(sessionActive());
        // The first resume sets the session flag, sends one ASS, and starts the termination
        // service.
        assertEquals(1, events("ASS").size());
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(ZalvitraTerminationService.class.getName(), service.getComponent().getClassName());

        // A pause and resume plus a second activity during the running session send no second ASS
        // and start no further service.
        first.pause().resume();
        Robolectric.buildActivity(Activity.class).setup();
        drain();
        assertEquals(1, events("ASS").size());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void aStopEndsTheSessionAfterThirtyMinutes() throws Exception {
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        // Stored directly, so the end of the session can be seen to clear the list.
        prefs.edit().putString(AppPreferences.KEY_CAMPAIGNS, "[{\"campaignKey\":\"c1\"}]").commit();
        activity.pause().stop();

        // At 29 minutes after the stop, the session is still on; the 30th minute ends it.
        minutesPass(29);
        assertTrue(sessionActive());
        assertTrue(events("ASE").isEmpty());

        minutesPass(1);
        assertFalse(sessionActive());
        assertEquals("", storedCampaigns());
        // sessionTerminate false marks an end by timeout; the task-removal test below expects
        // true.
        assertFalse(events("ASE").get(0).get("sessionTerminate").getAsBoolean());
    }

    @Test
    public void aResumeWithinThirtyMinutesKeepsTheSession() throws Exception {
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        activity.pause().stop();
        minutesPass(10);
        // Resuming 10 minutes after the stop cancels the pending end. A further 30 minutes then
        // pass with no ASE and still one ASS.
        activity.restart().resume();

        minutesPass(30);
        assertTrue(sessionActive());
        assertTrue(events("ASE").isEmpty());
        assertEquals(1, events("ASS").size());
    }

    @Test
    public void aDeliveredCampaignIsStoredOnceAndClearedAfterThirtyMinutes() throws Exception {
        zalvitra.logPushDeliveryEvent2("c1", "T", "1");
        // The same campaign delivered twice gives one PR and one stored entry. With no app
        // activity on top, no PO is sent.
        zalvitra.logPushDeliveryEvent2("c1", "T", "1");
        drain();

        assertEquals(1, withCode("PR").size());
        assertEquals(1, JsonParser.parseString(storedCampaigns()).getAsJsonArray().size());
        assertTrue(withCode("PO").isEmpty());

        // The stored list is cleared 30 minutes after delivery even though no activity or session
        // exists.
        minutesPass(30);
        assertEquals("", storedCampaigns());
    }

    @Test
    public void aDeliveryWhileTheLastClearingWaitsToStartReplacesIt() throws Exception {
        zalvitra.logPushDeliveryEvent2("c1", "T", "1");
        CountDownLatch firstDone = new CountDownLatch(1);
        zalvitra.executor.execute(firstDone::countDown);
        // Queues a marker behind the first delivery and waits until the executor has run
        // everything queued before it.
        assertTrue(firstDone.await(30, TimeUnit.SECONDS));

        // the stand-in holds its answer to the second delivery while the first one's start runs
        synchronized (server.received) {
            zalvitra.logPushDeliveryEvent2("c2", "T", "1");
            while (zalvitra.inAppMessageTimer != null) Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        drain();

        minutesPass(30);
        // Whichever start ran, the stored list still ends up cleared after thirty minutes.
        assertEquals("", storedCampaigns());
    }

    @Test
    public void withTheAppsOwnActivityOnTopADeliveryIsReportedAsOpened() throws Exception {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, "io.zalvitra.message.ShopActivity");
        // A running task whose top activity belongs to this app makes the delivery count as opened
        // at once.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));

        zalvitra.logPushDeliveryEvent2("c1", "T", "1");
        drain();

        assertEquals(1, withCode("PR").size());
        JsonObject opened = withCode("PO").get(0);
        // The PO carries directOpen false and the delivered campaign, and nothing is left stored.
        assertFalse(opened.get("directOpen").getAsBoolean());
        assertEquals("c1", opened.getAsJsonArray("campaigns").get(0).getAsJsonObject().get("campaignKey").getAsString());
        assertEquals("", storedCampaigns());
    }

    @Test
    public void aResumeReportsStoredCampaignsAndCancelsTheirClearing() throws Exception {
        zalvitra.logPushDeliveryEvent2("c1", "T", "1");
        zalvitra.logPushDeliveryEvent2("c2", "T", "1");
        drain();
        // Two deliveries leave one clearing timer pending.
        assertNotNull(zalvitra.inAppMessageTimer);

        Robolectric.buildActivity(Activity.class).setup();
        drain();

        // The resume cancels that timer and reports both stored campaigns in a single PO.
        assertNull(zalvitra.inAppMessageTimer);
        assertEquals(2, withCode("PO").get(0).getAsJsonArray("campaigns").size());
        assertEquals("", storedCampaigns());
    }

    @Test
    public void anOpenedPushLeavesTheStoredList() throws Exception {
        zalvitra.logPushDeliveryEvent2("c1", "T", "1");
        zalvitra.logPushDeliveryEvent2("c2", "T", "1");
        // The extras cid, type and push_msg_cnt name the opened campaign. Only c1 is dropped, so
        // c2 remains, written with campaignKey, campaignType and pushMessageCount in that order.
        zalvitra.logPushOpened(new Intent().putExtra("cid", "c1").putExtra("type", "T").putExtra("push_msg_cnt", "1"));
        drain();

        assertEquals(1, withCode("PO").size());
        assertEquals("[{\"campaignKey\":\"c2\",\"campaignType\":\"T\",\"pushMessageCount\":\"1\"}]", storedCampaigns());
    }

    @Test
    public void removingTheTaskEndsTheSessionSoTheNextResumeStartsOne() throws Exception {
        Robolectric.buildActivity(Activity.class).setup();
        ServiceController<ZalvitraTerminationService> service = Robolectric.buildService(ZalvitraTerminationService.class).create();
        // Creating the service registers the notification channel. The service is then expected to
        // have called stopForeground.
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("io.zalvitra.message"));
        assertTrue(shadowOf(service.get()).isForegroundStopped());

        service.get().onTaskRemoved(new Intent());
        drain();
        assertFalse(sessionActive());
        // sessionTerminate true distinguishes an end by task removal from the timeout's false, and
        // the service stops itself.
        assertTrue(events("ASE").get(0).get("sessionTerminate").getAsBoolean());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());

        Robolectric.buildActivity(Activity.class).setup();
        drain();
        // With the session flag cleared, the next resume starts a second session, so two ASS
        // events exist in all.
        assertEquals(2, events("ASS").size());
    }
}
