package io.zalvitra.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsIntent;

import app.inapp.display.InAppMessageManager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import io.zalvitra.message.inappmessage.MessageType;
import io.zalvitra.message.inappmessage.model.InAppMessage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import sdk.core.internal.common.Endpoints;

/**
 * In-app messages shown through Zalvitra.showInAppMessage on a running activity.
 */
public class InAppMessageTest extends StandInSupport {
    /**
     * Three format slots: the message type name, the gravity as a number, and a member pasted into
     * the positive button's object. negativeButton is empty, so the Close label checked later does
     * not come from the message.
     */
    static final String SALE = "{\"messageType\":\"%s\",\"gravity\":%d,"
            + "\"title\":{\"text\":\"Sale\",\"textColor\":\"#D32F2F\",\"textStyle\":1},\"body\":{\"text\":\"Half price today\"},"
            + "\"positiveButton\":{\"label\":{\"text\":\"Shop\"},%s,\"trackingId\":\"t-1\"},\"negativeButton\":{}}";
    /**
     * Used as the positive button's action member; the tests expect this URL to open in a Custom
     * Tab.
     */
    static final String URL = "\"eventUrl\":\"https://shop.example/sale\"";

    /**
     * The process-wide manager. StandInSupport nulls its timers, activity and message view before
     * each test, so no window carries over between tests.
     */
    final InAppMessageManager manager = InAppMessageManager.getInstance();
    Activity activity;

    @Before
    public void configureAndStart() throws Exception {
        configure(KEY);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    static InAppMessage message(MessageType type, int gravity, String positiveAction) {
        return new Gson().fromJson(String.format(SALE, type.name(), gravity, positiveAction), InAppMessage.class);
    }

    View show(InAppMessage message) throws Exception {
        Zalvitra.getInstance().showInAppMessage(activity, message, "camp-1", "msg-1");
        drain();
        // Returns the root view of the shown message, or null when the holder reports nothing
        // showing, as after a null message.
        return manager.windowHolder.isShowing() ? manager.windowHolder.messageView.getView() : null;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static JsonObject click() {
        // Fails unless exactly one CL event reached the dispatch path.
        return sentEvent(Endpoints.DISPATCH_PATH, "CL");
    }

    @Test
    public void eachTypeIsShownAsAWindowAndItsImpressionSent() throws Exception {
        // Indexed by each type's ordinal, so MessageType may have at most three constants; their
        // order decides which gravity each type gets.
        int[] gravities = {Gravity.NO_GRAVITY, Gravity.TOP, Gravity.BOTTOM};
        for (MessageType type : MessageType.values()) {
            // Cleared for each type, so sentEvent finds exactly one DI impression for this pass
            // rather than one per earlier type.
            server.received.clear();
            View view = show(message(type, gravities[type.ordinal()], URL));

            assertTrue(type.name(), view.isShown());
            assertEquals("Sale", text(view, R.id.zalvitra_message_title));
            assertEquals(Color.parseColor("#D32F2F"), ((TextView) view.findViewById(R.id.zalvitra_message_title)).getCurrentTextColor());
            assertEquals("Half price today", text(view, R.id.zalvitra_message_body));
            assertEquals("Shop", text(view, R.id.zalvitra_message_positive));
            assertEquals("Close", text(view, R.id.zalvitra_message_negative));
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) view.getLayoutParams();
            // Full-screen windows are checked against the manager's static windowFlags and the
            // other types against its instance flags. The mask test requires those bits to be set
            // but allows extra ones.
            int flags = type == MessageType.FULLSCREEN ? InAppMessageManager.windowFlags : manager.flags;
            assertEquals(flags, params.flags & flags);
            assertEquals(gravities[type.ordinal()], params.gravity);
            JsonObject impression = sentEvent(Endpoints.DISPATCH_PATH, "DI");
            // bId and sId echo the campaign and message ids that show passed to showInAppMessage.
            assertEquals("camp-1", impression.get("bId").getAsString());
            assertEquals("msg-1", impression.get("sId").getAsString());
        }
    }

    @Test
    public void thePositiveButtonWithAUrlOpensACustomTabAndSendsTheClick() throws Exception {
        View view = show(message(MessageType.TOP, Gravity.TOP, URL));
        view.findViewById(R.id.zalvitra_message_positive).performClick();
        // Drained because the click's event and the window removal run as queued work.
        drain();

        Intent tab = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals("https://shop.example/sale", tab.getDataString());
        // CustomTabsIntent always adds EXTRA_SESSION, which tells a Custom Tab launch apart from a
        // plain ACTION_VIEW intent.
        assertTrue(tab.hasExtra(CustomTabsIntent.EXTRA_SESSION));
        JsonObject click = click();
        // The button's trackingId t-1 comes back as clickContents, and a URL action is reported
        // with clickType banner.
        assertEquals("t-1", click.get("clickContents").getAsString());
        assertEquals("banner", click.getAsJsonObject("clickEvent").get("clickType").getAsString());
        assertEquals("https://shop.example/sale", click.getAsJsonObject("clickEvent").get("clickUrl").getAsString());
        assertFalse(manager.windowHolder.isShowing());
    }

    @Test
    public void thePositiveButtonWithAnActivityNameStartsIt() throws Exception {
        View view = show(message(MessageType.BOTTOM, Gravity.BOTTOM, "\"activityName\":\"io.zalvitra.message.ShopActivity\""));
        view.findViewById(R.id.zalvitra_message_positive).performClick();
        drain();

        assertEquals("io.zalvitra.message.ShopActivity", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // With activityName in place of eventUrl, the click is still sent, but its clickEvent has
        // no clickUrl member.
        assertFalse(click().getAsJsonObject("clickEvent").has("clickUrl"));
    }

    @Test
    public void theNegativeButtonSendsACloseAndRemovesTheWindow() throws Exception {
        View view = show(message(MessageType.FULLSCREEN, Gravity.NO_GRAVITY, URL));
        view.findViewById(R.id.zalvitra_message_negative).performClick();
        drain();

        // The negative button reports clickType close, unlike the positive button's banner.
        assertEquals("close", click().getAsJsonObject("clickEvent").get("clickType").getAsString());
        assertFalse(view.isShown());
        assertFalse(manager.windowHolder.isShowing());
    }

    @Test
    public void aTouchOutsideRemovesTheMessage() throws Exception {
        View view = show(message(MessageType.FULLSCREEN, Gravity.NO_GRAVITY, URL));
        long now = SystemClock.uptimeMillis();
        // Not drained afterwards, so the asserts below require the outside touch to remove the
        // window while the event is dispatched.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_OUTSIDE, 0f, 0f, 0));

        assertFalse(view.isShown());
        assertFalse(manager.windowHolder.isShowing());
    }

    @Test
    public void aNewMessageReplacesTheShowingOne() throws Exception {
        View first = show(message(MessageType.TOP, Gravity.TOP, URL));
        InAppMessage second = message(MessageType.BOTTOM, Gravity.BOTTOM, URL);
        // A distinct title lets the assertion tell the replacement apart from the first message.
        second.getTitle().setText("New arrivals");
        View shown = show(second);

        assertFalse(first.isShown());
        assertEquals("New arrivals", text(shown, R.id.zalvitra_message_title));
    }

    @Test
    public void aTopMessageIsMovedDownByTheConfiguredMargin() throws Exception {
        // Set before reconfiguring so configure reads the margin; StandInSupport resets it to null
        // before the next test.
        ZalvitraConfig.Options.inAppMessageMarginTop = 24;
        configure(KEY);
        View view = show(message(MessageType.TOP, Gravity.TOP, URL));

        // 24 dp converted with the activity's display metrics: at density 1.0 this is 24 px, at
        // 2.0 it is 48 px. The window's y offset must equal that value.
        int expected = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, activity.getResources().getDisplayMetrics());
        assertEquals(expected, ((WindowManager.LayoutParams) view.getLayoutParams()).y);
    }

    @Test
    public void aNullMessageLogsItsErrorAndShowsNothing() throws Exception {
        // A null message goes straight into showInAppMessage; show then returns null because
        // nothing is showing.
        show(null);

        assertFalse(manager.windowHolder.isShowing());
        assertTrue(ShadowLog.getLogsForTag(InAppMessageManager.TAG).stream()
                .anyMatch(log -> "The in-app message to show is null.".equals(log.msg)));
        // Nothing is dispatched either, not even an impression.
        assertTrue(sent(Endpoints.DISPATCH_PATH).isEmpty());
    }

    @Test
    public void aLaunchScreenFinishingLeavesTheMessageOnTheNextScreen() throws Exception {
        // Only this test registers the manager as lifecycle callbacks, so only here does it react
        // to activities being destroyed.
        app.registerActivityLifecycleCallbacks(manager);
        ActivityController<Activity> launch = Robolectric.buildActivity(Activity.class).setup();
        ActivityController<Activity> main = Robolectric.buildActivity(Activity.class).setup();
        activity = main.get();
        View view = show(message(MessageType.TOP, Gravity.TOP, URL));
        // Destroying the launch activity, which is not the message's host, must leave the window
        // up. Destroying the host activity below removes it.
        launch.pause().stop().destroy();
        assertTrue(view.isShown());

        main.pause().stop().destroy();
        assertFalse(view.isShown());
    }

    @Test
    public void removingTheTaskDismissesTheShowingMessage() throws Exception {
        View view = show(message(MessageType.TOP, Gravity.TOP, URL));
        // A created termination service's onTaskRemoved dismisses the message once the work it
        // queues is drained.
        Robolectric.buildService(ZalvitraTerminationService.class).create().get().onTaskRemoved(new Intent());
        drain();

        assertFalse(view.isShown());
    }
}
