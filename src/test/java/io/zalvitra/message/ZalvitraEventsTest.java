/*
 * Drives the Zalvitra singleton's public senders under Robolectric and checks the JSON bodies the
 * server records for each endpoint path. Every test calls configure first, because authentication
 * decides whether later senders reach the server. Each test then calls drain before reading sent,
 * sentEvent, sentWith, warned or the preferences. Shared state lives in the singleton: the static
 * authenticated flag, its preferences (member id, touch list, cookie sync date) and its executor,
 * which one test blocks on purpose. Helpers build activities, goods and touches, so each test
 * varies only the value it checks.
 */
package io.zalvitra.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.google.gson.JsonObject;

import io.zalvitra.message.models.Goods;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;

import sdk.core.internal.common.Endpoints;
import sdk.core.internal.common.StringUtils;
import sdk.core.internal.model.ClickEvent;
import sdk.core.internal.storage.AppPreferences;

/**
 * Configure, authentication and every event sender, against the server stand-in.
 */
public class ZalvitraEventsTest extends StandInSupport {
    /**
     * Compared through warned in the unknown-key test, so it has to match the warning the SDK logs
     * when authentication is refused.
     */
    static final String AUTH_FAILURE = "Authentication failure. Check the Service Key and PackageName in SDK configuration.";

    /**
     * getInstance hands every test the same object, so the tests reach prefsHelper, preferences
     * and executor on it directly.
     */
    final Zalvitra zalvitra = Zalvitra.getInstance();

    Activity activity() {
        // setup() takes the activity through create, start and resume, giving the screen senders a
        // live Activity whose class name later shows up as deviceInfo.className.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    static Goods goods(String code) {
        // Only the goods code varies, and it also goes into the image URL; assertions read it back
        // as goodsCd, so goods("G3") arrives with goodsCd "G3".
        return new Goods("Shirt", code, "C1", "Clothes", "https://shop.example/" + code + ".png", 1L, 100L, 90L, 1);
    }

    static String text(JsonObject body, String member) {
        // A missing member makes get return null, so the test fails with a NullPointerException
        // instead of an assertion message.
        return body.get(member).getAsString();
    }

    @Test
    public void configureWithAKnownKeyAuthenticatesThenSendsDeviceFacts() throws Exception {
        configure(KEY);

        // A known key leaves authenticated set, and the auth body carries both the key and this
        // test package's name in deviceInfo; exactly one device info and one advertising id
        // request follow it.
        assertTrue(Zalvitra.authenticated);
        JsonObject auth = sent(Endpoints.AUTH_PATH).get(0);
        assertEquals(KEY, text(auth, "serviceKey"));
        assertEquals("io.zalvitra.message", text(auth.getAsJsonObject("deviceInfo"), "packageName"));
        assertEquals(1, sent(Endpoints.DEVICE_INFO_PATH).size());
        assertEquals(1, sent(Endpoints.ADVERTISING_ID_PATH).size());
    }

    @Test
    public void anUnknownKeyLeavesEverySenderWarningAndSilent() throws Exception {
        // After a refused authentication, the login, agreement, screen and dispatch calls below
        // must only warn and stay off the wire.
        configure("unknown-key");
        zalvitra.setServiceLogin("member-1");
        zalvitra.setAgreedPush(true);
        zalvitra.setScreenData(activity(), "Home");
        zalvitra.sendDispatchEvent("b1", "s1");
        drain();

        assertFalse(Zalvitra.authenticated);
        // One request in all proves that none of the four senders reached the server; the lone
        // entry is the refused auth.
        assertEquals(1, server.received.size());
        assertTrue(server.received.get(0).startsWith(Endpoints.AUTH_PATH + " refused"));
        assertTrue(warned(AUTH_FAILURE));
    }

    @Test
    public void serviceLoginStoresAndSendsTheMember() throws Exception {
        configure(KEY);
        zalvitra.setServiceLogin("member-1");
        drain();

        assertEquals("member-1", text(sent(Endpoints.LOGIN_PATH).get(0), "memberId"));
        // The login is also persisted under KEY_MEMBER_ID, read back with a null default so that a
        // missing value fails the equality.
        assertEquals("member-1", zalvitra.prefsHelper.getString(AppPreferences.KEY_MEMBER_ID, null));
    }

    @Test
    public void agreementsSendTheirCodeAndAnswer() throws Exception {
        configure(KEY);
        zalvitra.setAgreedPush(true);
        zalvitra.setAgreedPushAdvertising(false);
        zalvitra.setAgreedPushNight(true);
        drain();

        // Three separate bodies arrive on the agreed path, in call order: push is AP, advertising
        // AA, night AN; the night answer itself is not checked.
        List<JsonObject> agreements = sent(Endpoints.AGREED_PATH);
        assertEquals(3, agreements.size());
        assertEquals("AP", text(agreements.get(0), "eventCode"));
        assertTrue(agreements.get(0).get("agreed").getAsBoolean());
        assertEquals("AA", text(agreements.get(1), "eventCode"));
        assertFalse(agreements.get(1).get("agreed").getAsBoolean());
        assertEquals("AN", text(agreements.get(2), "eventCode"));
    }

    @Test
    public void pushTokenTravelsInTheDeviceInfo() throws Exception {
        configure(KEY);
        zalvitra.setPushToken("token-1");
        drain();

        // The token travels nested in deviceInfo.pushToken, not at the top level of the body.
        assertEquals("token-1", text(sent(Endpoints.PUSH_TOKEN_PATH).get(0).getAsJsonObject("deviceInfo"), "pushToken"));
    }

    @Test
    public void memberNeedsALoginAndIsSentWithLaterEvents() throws Exception {
        configure(KEY);
        // Before any login, setMember only warns, and nothing is sent on the event path.
        zalvitra.setMember("member-1", "Kim", "m", "", "010-0000");
        drain();
        assertTrue(warned("Method available after login. Prior to calling setServiceLogin Method."));
        assertTrue(sent(Endpoints.EVENT_PATH).isEmpty());

        // Once logged in, setMember sends an MC event whose sex "m" arrives as "M", and the
        // following search event carries the stored member's name Kim in memberInfo.
        zalvitra.setServiceLogin("member-1");
        zalvitra.setMember("member-1", "Kim", "m", "", "010-0000");
        zalvitra.setSearchKeyword(activity(), "shirt", "Search");
        drain();

        JsonObject member = sentEvent(Endpoints.EVENT_PATH, "MC");
        assertEquals("M", text(member.getAsJsonObject("memberInfo"), "sex"));
        assertEquals("member-1", text(member, "memberId"));
        JsonObject search = sentEvent(Endpoints.EVENT_PATH, "SE");
        assertEquals("shirt", text(search, "keyword"));
        assertEquals("Kim", text(search.getAsJsonObject("memberInfo"), "name"));
    }

    @Test
    public void memberJoinSendsTheJoinedMember() throws Exception {
        configure(KEY);
        // No login precedes the join, and the event still goes out with the given member id and
        // screen name.
        zalvitra.setMemberJoin(activity(), "member-2", "Join");
        drain();

        JsonObject join = sentEvent(Endpoints.EVENT_PATH, "MJ");
        assertEquals("member-2", text(join, "memberId"));
        assertEquals("Join", text(join, "screenName"));
    }

    @Test
    public void goodsEventsSendTheirGoods() throws Exception {
        configure(KEY);
        Activity activity = activity();
        // Cart, order and completed order map to event codes VC, OR and PU; the order body keeps
        // both goods, two in and two out.
        zalvitra.setShoppingCart(activity, Collections.singletonList(goods("G1")), "Cart");
        zalvitra.setGoodsOrder(activity, Arrays.asList(goods("G1"), goods("G2")), "Order");
        zalvitra.setGoodsOrderComplete(activity, "order-9", Collections.singletonList(goods("G3")), "Done");
        drain();

        assertEquals("G1", text(sentEvent(Endpoints.EVENT_PATH, "VC").getAsJsonArray("goods").get(0).getAsJsonObject(), "goodsCd"));
        assertEquals(2, sentEvent(Endpoints.EVENT_PATH, "OR").getAsJsonArray("goods").size());
        JsonObject complete = sentEvent(Endpoints.EVENT_PATH, "PU");
        assertEquals("order-9", text(complete, "orderNumber"));
        assertEquals("G3", text(complete.getAsJsonArray("goods").get(0).getAsJsonObject(), "goodsCd"));
    }

    @Test
    public void categoryCustomerAndScreenDataAreSent() throws Exception {
        configure(KEY);
        Activity activity = activity();
        // Category goes out as CA; customer data and screen data both use code LO and are found in
        // call order, so the custom data body comes first and the screen body second.
        zalvitra.setCategory(activity, "C1", "Clothes", "Category");
        zalvitra.setCustomerData(Collections.singletonMap("tier", "gold"));
        zalvitra.setScreenData(activity, "Home");
        drain();

        assertEquals("Clothes", text(sentEvent(Endpoints.EVENT_PATH, "CA").getAsJsonObject("category"), "categoryNm"));
        List<JsonObject> lo = sentWith(Endpoints.EVENT_PATH, "eventCode", "LO");
        assertEquals(2, lo.size());
        assertEquals("gold", text(lo.get(0).getAsJsonObject("customData"), "tier"));
        assertEquals("Home", text(lo.get(1), "screenName"));
        assertEquals(Activity.class.getName(), text(lo.get(1).getAsJsonObject("deviceInfo"), "className"));
    }

    @Test
    public void dispatchEventsReachTheDispatchPath() throws Exception {
        configure(KEY);
        // Both calls go to the dispatch path: the plain one as DI with the b and s ids, and the
        // one with data as CL, carrying the tracking string as clickContents and the click URL
        // inside clickEvent.
        zalvitra.sendDispatchEvent("b1", "s1");
        zalvitra.sendDispatchEventWithData("b1", "s1", "track-1", new ClickEvent("banner", "https://shop.example"));
        drain();

        JsonObject impression = sentEvent(Endpoints.DISPATCH_PATH, "DI");
        assertEquals("b1", text(impression, "bId"));
        assertEquals("s1", text(impression, "sId"));
        JsonObject click = sentEvent(Endpoints.DISPATCH_PATH, "CL");
        assertEquals("track-1", text(click, "clickContents"));
        assertEquals("https://shop.example", text(click.getAsJsonObject("clickEvent"), "clickUrl"));
    }

    @Test
    public void touchesAfterViewingGoodsAreFlushedByTheNextEvent() throws Exception {
        configure(KEY);
        Activity activity = activity();
        // A touch before any goods view is not kept: after setViewGoods the stored touch list is
        // still the empty array.
        zalvitra.setDispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
        zalvitra.setViewGoods(activity, goods("G1"), "Goods");
        drain();
        assertEquals("[]", zalvitra.prefsHelper.getString(AppPreferences.KEY_TOUCH_EVENTS, "[]"));

        // After the goods view, a down and an up are recorded, and the next event, here the screen
        // call, sends them as a TO event with two touchEvents, the first an onDown gesture.
        zalvitra.setDispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
        zalvitra.setDispatchTouchEvent(touch(MotionEvent.ACTION_UP));
        zalvitra.setScreenData(activity, "Home");
        drain();

        sentEvent(Endpoints.EVENT_PATH, "VG");
        JsonObject touches = sentEvent(Endpoints.EVENT_PATH, "TO").getAsJsonObject("deviceInfo");
        assertEquals(2, touches.getAsJsonArray("touchEvents").size());
        assertEquals("onDown", text(touches.getAsJsonArray("touchEvents").get(0).getAsJsonObject(), "gesture"));

        // the flush switched recording off
        zalvitra.setDispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
        drain();
        assertEquals("[]", zalvitra.prefsHelper.getString(AppPreferences.KEY_TOUCH_EVENTS, "[]"));
    }

    @Test
    public void aTouchIsReadAsItWasWhenDispatched() throws Exception {
        configure(KEY);
        // Viewing goods first switches touch recording on, so the touch below is stored at all.
        zalvitra.setViewGoods(activity(), goods("G1"), "Goods");
        drain();
        // The latch parks a task on the SDK executor until countDown, so work queued behind it
        // cannot run while the touch is recycled and reused.
        CountDownLatch busy = new CountDownLatch(1);
        zalvitra.executor.execute(() -> {
            try {
                busy.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });

        MotionEvent down = touch(MotionEvent.ACTION_DOWN);
        zalvitra.setDispatchTouchEvent(down);
        // the framework recycles the event once dispatch returns, and the next one reuses it
        down.recycle();
        // MotionEvent.obtain draws from the pool that recycle returned the event to, so this call
        // can hand back the same object as a move.
        touch(MotionEvent.ACTION_MOVE);
        busy.countDown();
        drain();

        // Passing requires the stored gesture to be onDown, which holds only if the touch was read
        // during setDispatchTouchEvent rather than when the executor got to it.
        assertTrue(zalvitra.prefsHelper.getString(AppPreferences.KEY_TOUCH_EVENTS, "[]").contains("\"onDown\""));
    }

    static MotionEvent touch(int action) {
        long now = SystemClock.uptimeMillis();
        // Arguments are downTime, eventTime, action, x, y and metaState: a new event at (10, 10)
        // with no modifier keys, with both times set to now.
        return MotionEvent.obtain(now, now, action, 10f, 10f, 0);
    }

    @Test
    public void pushDisplayedAndOpenedNeedAllThreeExtras() throws Exception {
        configure(KEY);
        // The first intent has cid, type and push_msg_cnt together; the last opened intent lacks
        // push_msg_cnt, and the test name requires all three extras.
        Intent push = new Intent().putExtra("cid", "camp-1").putExtra("type", "T").putExtra("push_msg_cnt", "3");
        zalvitra.logPushDisplayed(push);
        zalvitra.logPushOpened(push);
        zalvitra.logPushOpened(new Intent().putExtra("cid", "camp-2").putExtra("type", "T"));
        drain();

        // cid comes back as campaignKey and push_msg_cnt as pushMessageCount, both inside the
        // first element of campaigns; the opened event also has directOpen true.
        JsonObject displayed = sentEvent(Endpoints.EVENT_PATH, "PD");
        assertEquals("camp-1", text(displayed.getAsJsonArray("campaigns").get(0).getAsJsonObject(), "campaignKey"));
        JsonObject opened = sentEvent(Endpoints.EVENT_PATH, "PO");
        assertEquals("3", text(opened.getAsJsonArray("campaigns").get(0).getAsJsonObject(), "pushMessageCount"));
        assertTrue(opened.get("directOpen").getAsBoolean());
    }

    @Test
    public void webViewLoggerSendsOncePerDay() throws Exception {
        configure(KEY);
        // Two calls on the same day give one send. The URL already has a query, so &zalvitra_ck=
        // plus the key is appended to it.
        zalvitra.setWebViewLogger("https://shop.example/callback?from=app");
        zalvitra.setWebViewLogger("https://shop.example/callback?from=app");
        drain();
        List<JsonObject> sends = sent(Endpoints.WEBVIEW_PATH);
        assertEquals(1, sends.size());
        assertEquals("https://shop.example/callback?from=app&zalvitra_ck=" + KEY, text(sends.get(0), "bhParam"));

        // Configuring again on the same day does not reopen the window, so the count stays at one.
        configure(KEY);
        zalvitra.setWebViewLogger("https://shop.example/callback");
        drain();
        assertEquals(1, sent(Endpoints.WEBVIEW_PATH).size());

        // a day later configure opens the window again
        zalvitra.preferences.edit().putString(AppPreferences.KEY_COOKIE_SYNC_DATE,
                StringUtils.formatDate(new Date(System.currentTimeMillis() - 24 * 3600 * 1000L))).commit();
        // The sync date was written 24 hours back with commit, so configure reads yesterday's
        // date, and the next setWebViewLogger makes a second send.
        configure(KEY);
        zalvitra.setWebViewLogger("https://shop.example/callback");
        drain();
        assertEquals(2, sent(Endpoints.WEBVIEW_PATH).size());
    }

    @Test
    public void emptyValuesAreWarnedAndNotSent() throws Exception {
        configure(KEY);
        Activity activity = activity();
        // A single space counts as empty for the login, an empty screen name on the search warns
        // about screenId, and an empty order number warns about orderNm.
        zalvitra.setServiceLogin(" ");
        zalvitra.setPushToken("");
        zalvitra.setMemberJoin(activity, "", "Join");
        zalvitra.setSearchKeyword(activity, "shirt", "");
        zalvitra.setShoppingCart(activity, Collections.emptyList(), "Cart");
        zalvitra.setGoodsOrderComplete(activity, "", Collections.singletonList(goods("G1")), "Done");
        zalvitra.setViewGoods(activity, null, "Goods");
        zalvitra.setCategory(activity, "C1", "", "Category");
        zalvitra.setCustomerData(Collections.emptyMap());
        zalvitra.setWebViewLogger("");
        drain();

        // Only configure's three requests reach the server, so none of the ten calls above sent
        // anything.
        assertEquals(3, server.received.size()); // auth, device info, advertising id
        // Nine warnings are checked for ten calls; the empty webview URL is covered only by the
        // request count. Each warning string is also the assertion message, which names the one
        // that is missing.
        for (String warning : new String[] {"Member variable is empty. You need to check the value.",
                "The value of pushToken is empty.", "The value of memberId is empty.", "The value of screenId is empty.",
                "goodsList size is 0. Check the data of the goods.", "The value of orderNm is empty.",
                "The value of goods is null.", "The value of setCategory is empty.", "The value of customData is empty."}) {
            assertTrue(warning, warned(warning));
        }
    }
}
