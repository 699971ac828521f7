/*
 * Shows one in-app message at a time over the current activity and follows the activity lifecycle
 * to mark session starts. show stores the message, ids and listener, builds a view for the message
 * type, then posts MessageShowTask, which wires the button, dismiss and outside-touch listeners
 * and posts WindowAddTask to add the window. MessageWindowHolder records the added view, and every
 * dismissal goes through dismiss(), which removes it and cancels both timers. The click and touch
 * handlers then reset inAppMessage and listener, which the other tasks read as the sign that a
 * message is still active.
 */
package app.inapp.display;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import androidx.browser.customtabs.CustomTabsIntent;

import app.messaging.MessageLifecycle;
import app.messaging.timing.Scheduler;
import app.sdk.core.inapp.ButtonCallback;
import app.sdk.core.inapp.di.MessageComponent;
import app.sdk.core.inapp.di.MessageModule;
import app.sdk.core.inapp.listener.MessageListener;
import app.sdk.core.inapp.support.MessageAnimator;
import app.sdk.core.inapp.view.MessageView;
import app.sdk.core.inapp.view.factory.MessageFactory;
import app.sdk.core.util.IntentFactory;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import io.zalvitra.message.Zalvitra;
import io.zalvitra.message.ZalvitraTerminationService;
import io.zalvitra.message.R;
import io.zalvitra.message.inappmessage.ButtonType;
import io.zalvitra.message.inappmessage.ClickType;
import io.zalvitra.message.inappmessage.MessageType;
import io.zalvitra.message.inappmessage.model.InAppMessage;
import io.zalvitra.message.inappmessage.model.MessageButton;
import io.zalvitra.message.utils.LoggerUtils;

import sdk.core.internal.model.ClickEvent;
import sdk.core.internal.storage.AppPreferences;

import javax.inject.Inject;

public class InAppMessageManager extends MessageLifecycle {

    public static final String TAG = LoggerUtils.getTag(InAppMessageManager.class);

    // window flags for the message type without gravity
    public static int windowFlags = WindowManager.LayoutParams.FLAG_DIM_BEHIND
            | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
            | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
            | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;

    // window flags for the message types placed by gravity
    public int flags = WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
            | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

    /**
     * Both timers are cancelled together whenever the window is removed; MessageShowTask starts
     * showTimer with DismissTimeoutCallback.
     */
    public final Scheduler showTimer = new Scheduler();
    public final Scheduler dismissTimer = new Scheduler();
    /**
     * Single record of the view currently added to the window manager; its isShowing() gates both
     * adding and removing.
     */
    public final MessageWindowHolder windowHolder = new MessageWindowHolder();

    /**
     * Created on the first show and reused; only its application is read, to build each
     * MessageModule.
     */
    public MessageFactory messageFactory;

    public final MessageAnimator animator = new MessageAnimator();

    /**
     * Set by show and reset to null by the button, dismiss-click and outside-touch handlers;
     * MessageShowTask and DismissTimeoutCallback test it.
     */
    public InAppMessage inAppMessage;

    /**
     * Sent with the display event in WindowAddTask and with every button click event.
     */
    public String campaignId;
    public String messageId;

    public MessageListener listener;
    public MessageView messageView;
    public Activity currentActivity;

    /**
     * The nested holder class is initialised on the first call, so INSTANCE is created lazily, and
     * the JVM's class initialisation creates it exactly once.
     */
    public static InAppMessageManager getInstance() {
        return InAppMessageManager.InstanceHolder.INSTANCE;
    }

    @Inject
    public InAppMessageManager() {
    }

    /**
     * A newly created activity removes any message still showing and stops its timers, so a
     * message never carries over to the new screen.
     */
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (windowHolder.isShowing()) {
            windowHolder.removeMessageView(activity);

            showTimer.cancel();
            dismissTimer.cancel();
        }

        // Opened once, from the first created activity, and reused; onActivityResumed writes the
        // session-active flag through it.
        if (preferences == null) {
            preferences = activity.getSharedPreferences(AppPreferences.PREFERENCES_NAME, Context.MODE_PRIVATE);
        }
    }

    public void onActivityStarted(Activity activity) { }

    /**
     * Storage is rebuilt from the application context on every resume; storage, preferences and
     * both timers are fields inherited from MessageLifecycle.
     */
    public void onActivityResumed(Activity activity) {
        storage = new AppPreferences(activity.getApplicationContext());

        // A missing or cleared key reads false, so the first resume of a session takes the
        // session-start branch once; that branch then stores true.
        boolean sessionActive = storage.preferences.getBoolean(AppPreferences.KEY_SESSION_ACTIVE, false);
        String inAppMessages = storage.preferences.getString(AppPreferences.KEY_CAMPAIGNS, "");

        // Any pending session or reminder timer is cancelled and dropped each time an activity
        // resumes.
        if (sessionTimer != null) {
            sessionTimer.cancel();
            sessionTimer = null;
        }

        if (reminderTimer != null) {
            reminderTimer.cancel();
            reminderTimer = null;
        }

        // A non-empty stored campaigns string stops the SDK's in-app message timer and is reported
        // as an indirect open. Stored JSON that is not an array makes the cast below throw.
        if (!inAppMessages.isEmpty()) {
            Zalvitra zalvitra = Zalvitra.getInstance();
            if (zalvitra.inAppMessageTimer != null) {
                zalvitra.inAppMessageTimer.cancel();
                zalvitra.inAppMessageTimer = null;
            }
            JsonArray inAppMessagesList = (JsonArray) JsonParser.parseString(inAppMessages);
            Zalvitra.getInstance().logPushIndirectOpened2(inAppMessagesList);
        }

        // Runs once per session: marks the session active, reports its start and starts
        // ZalvitraTerminationService.
        if (!sessionActive) {
            // Writes through the preferences opened in onActivityCreated, so that method must have
            // run for some activity before this branch is reached.
            SharedPreferences.Editor editor = preferences.edit();
            AppPreferences.putValue(editor, AppPreferences.KEY_SESSION_ACTIVE, true);
            editor.apply();
            Zalvitra.getInstance().logSessionStarted();

            Intent intent = new Intent(activity, ZalvitraTerminationService.class);
            activity.startService(intent);
        }
    }

    public void onActivityPaused(Activity activity) {

    }

    /**
     * Removes the message window when the activity it was added to is destroyed; another screen
     * finishing leaves it. dismiss() ignores the call if nothing is showing.
     */
    public void onActivityDestroyed(Activity activity) {
        // Window tokens match only for the activity whose window the message view was added to.
        if (windowHolder.isShowing() && windowHolder.messageView.getView().getApplicationWindowToken() == activity.getWindow().getDecorView().getApplicationWindowToken()) {
            dismiss(activity);
        }
    }

    /**
     * Message, ids and listener are stored before the null check, so even a rejected call replaces
     * the previous state.
     */
    public void show(Activity activity, InAppMessage message, String campaignId, String messageId, MessageListener listener) {
        this.inAppMessage = message;

        this.campaignId = campaignId;
        this.messageId = messageId;

        this.listener = listener;

        if (inAppMessage == null) {
            LoggerUtils.error(TAG, activity.getString(R.string.ZALVITRA_IN_APP_MESSAGE_DISPLAY_SHOW_ACTIVE_MESSAGE_IS_NULL));
            return;
        }

        if (messageFactory == null) {
            messageFactory = new MessageFactory(activity.getApplication());
        }

        MessageType messageType = inAppMessage.getMessageType();
        // The ordinal picks the view: 0 fullscreen, 1 top, 2 bottom. WindowAddTask uses the same
        // numbering for its window parameters. For an unknown type the method returns before
        // posting anything.
        switch (messageType.ordinal()) {
            case 0:
                messageView = new MessageComponent.Builder()
                        .messageModule(new MessageModule(inAppMessage, messageFactory.application))
                        .build().fullscreenViewProvider.get();
                break;
            case 1:
                messageView = new MessageComponent.Builder()
                        .messageModule(new MessageModule(inAppMessage, messageFactory.application))
                        .build().topViewProvider.get();
                break;
            case 2:
                messageView = new MessageComponent.Builder()
                        .messageModule(new MessageModule(inAppMessage, messageFactory.application))
                        .build().bottomViewProvider.get();
                break;
            default:
                LoggerUtils.error(TAG, activity.getString(R.string.ZALVITRA_IN_APP_MESSAGE_DISPLAY_SHOW_ACTIVE_NOT_FOUND_MESSAGE_TYPE));
                return;
        }

        // Posting to the content view defers the rest until the activity's view hierarchy runs its
        // queued work on the UI thread.
        activity.findViewById(android.R.id.content).post(new MessageShowTask(this, activity, messageType));
    }

    /**
     * Returns early when nothing is showing, so the timers keep running in that case; callers
     * clear the message and listener themselves.
     */
    public final void dismiss(Activity activity) {
        if (!windowHolder.isShowing()) {
            return;
        }

        windowHolder.removeMessageView(activity);

        showTimer.cancel();
        dismissTimer.cancel();
    }

    /**
     * Positive buttons report a banner click with the button's tracking id. They open the event
     * URL in a Custom Tab if one is set; otherwise they run the button's own listener, or start
     * the named activity, and send no URL. Any other button reports a close with null id and URL.
     */
    public final View.OnClickListener createButtonClickListener(final Activity activity, MessageButton button) {
        return view -> {
            if (listener != null) {
                // the listener is a ButtonCallback, whose dismiss handling only creates a task
                ButtonCallback callback = (ButtonCallback) listener;
                new TaskCompletionSource<>().getTask();
            }

            String trackingId = null;
            String trackingType = null;
            String trackingUrl = null;

            if (button.getButtonType().equals(ButtonType.POSITIVE)) {
                trackingUrl = button.getEventUrl();
                trackingType = ClickType.banner.name();
                trackingId = button.getTrackingId();

                if (!TextUtils.isEmpty(button.getEventUrl())) {
                    CustomTabsIntent intent = new CustomTabsIntent.Builder()
                            .setShowTitle(true)
                            .build();
                    intent.launchUrl(activity, Uri.parse(trackingUrl));
                } else {
                    // This local shadows the listener field only inside this branch; the reset at
                    // the end of the lambda clears the field.
                    View.OnClickListener listener = button.getOnClickListener();
                    String activityName = button.getActivityName();
                    if (listener != null) {
                        listener.onClick(view);
                    } else if (!TextUtils.isEmpty(activityName)) {
                        Bundle args = new Bundle();
                        Intent intent = IntentFactory.create(activity, activityName, args);
                        activity.startActivity(intent);
                    }
                    // Cleared so the click event for an in-app action carries no URL.
                    trackingUrl = null;
                }
            } else {
                trackingType = ClickType.close.name();
            }

            Zalvitra.getInstance().sendDispatchEventWithData(campaignId,
                    messageId,
                    trackingId,
                    new ClickEvent(trackingType, trackingUrl));

            // The event is sent before the window is removed, and the state is cleared last,
            // matching the other dismissal handlers.
            dismiss(activity);

            inAppMessage = null;
            listener = null;
        };
    }

    public static class InstanceHolder {
        public static final InAppMessageManager INSTANCE = new InAppMessageManager();
    }
}
