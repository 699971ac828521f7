/*
 * Puts one in-app message at a time into an overlay window on the current activity and drives the
 * message session from the lifecycle callbacks it inherits. show stores the message, campaign and
 * listener, builds a banner, full-screen or modal view from the message type, and posts a
 * ShowMessageTask that calls displayView on the UI thread. displayView wires the button,
 * outside-touch and default click handlers, then adds the view through WindowManager and records
 * it in windowHolder, whose isShowing state gates adding and removing. Each click or outside-touch
 * dismissal calls removeWindow and clears message and messageListener. onActivityResumed cancels
 * the inherited expiry timers, reloads pending messages and starts a session when none is flagged.
 */
package app.messaging.display;

import app.config.ConfigStore;
import app.config.MessagePrefs;
import app.intent.IntentFactory;
import app.messaging.MessageEventHandler;
import app.messaging.MessageLifecycle;
import app.messaging.event.MessageEventListener;
import app.messaging.loader.LoadRequest;
import app.messaging.loader.MessageLoader;
import app.messaging.timing.FadeAnimator;
import app.messaging.timing.Scheduler;
import app.messaging.view.BannerView;
import app.messaging.view.FullScreenView;
import app.messaging.view.MessageView;
import app.messaging.view.ModalView;
import app.messaging.view.factory.ViewFactory;
import app.tracking.TrackingEvent;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import androidx.browser.customtabs.CustomTabsIntent;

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

import java.util.HashMap;

import javax.inject.Inject;

/**
 * Shows in-app messages in an overlay window on top of the current activity and keeps track of
 * the message session through the activity lifecycle callbacks.
 */
public class InAppMessageDisplay extends MessageLifecycle {

    public static final String LOG_TAG = LoggerUtils.getTag(InAppMessageDisplay.class);

    /**
     * Shared with removeWindow and onActivityDestroyed; its messageView is set only after
     * WindowManager.addView returns and is nulled on removal.
     */
    public final MessageWindow windowHolder;
    /**
     * The window flags for a dimmed message window.
     */
    public static int DIM_WINDOW_FLAGS = WindowManager.LayoutParams.FLAG_DIM_BEHIND
            | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
            | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
            | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;

    /**
     * The window flags for a simple overlay (no dim).
     */
    public int windowFlags = WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
            | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
    /**
     * Started by displayView with 5000 and 1000; it is cancelled, together with cleanupTimer, only
     * when removeWindow finds a window showing.
     */
    public final Scheduler autoDismissTimer;
    public final Scheduler cleanupTimer;
    public final FadeAnimator fadeAnimator;
    /**
     * Latest view built by show; ShowMessageTask reads it when it runs, so it can differ from
     * windowHolder.messageView while an older window is still up.
     */
    public MessageView messageView;
    public MessageEventListener messageListener;
    public InAppMessage message;

    /**
     * Created once, from the first activity passed to show; only its application is used, to build
     * each LoadRequest.
     */
    public ViewFactory viewFactory;
    public String campaignId, campaignCode;

    /**
     * Public for injection, so instances other than the holder's singleton can exist, each with
     * its own timers and window holder.
     */
    @Inject
    public InAppMessageDisplay() {
        autoDismissTimer = new Scheduler();
        cleanupTimer = new Scheduler();
        fadeAnimator = new FadeAnimator();
        windowHolder = new MessageWindow();
    }

    /**
     * Lazy-holder singleton: INSTANCE is built when getInstance first touches this class, and
     * class initialization makes that happen once, even across threads.
     */
    public static class InstanceHolder {
        public static final InAppMessageDisplay INSTANCE = new InAppMessageDisplay();
    }

    public static InAppMessageDisplay getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        // Keeps the first created activity's private preferences; onActivityResumed and the
        // inherited timer callbacks write through this field, so it must be set before they run.
        if (preferences == null) {
            preferences = activity.getSharedPreferences(MessagePrefs.PREFS_NAME, Context.MODE_PRIVATE);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Only the activity that the overlay was added to removes it; another screen finishing
        // leaves it on the live one.
        if (windowHolder.isShowing() && windowHolder.messageView.getView().getApplicationWindowToken() == activity.getWindow().getDecorView().getApplicationWindowToken()) {
            removeWindow(activity);
        }
    }

    public void show(final Activity activity, final InAppMessage inAppMessage, String campaignId, String campaignCode, MessageEventListener messageListener) {
        // The fields are overwritten before the null check, so even a null message replaces the
        // previous campaign and listener.
        this.message = inAppMessage;
        this.campaignId = campaignId;
        this.campaignCode = campaignCode;
        this.messageListener = messageListener;

        if (message == null) {
            LoggerUtils.logDebug(LOG_TAG, activity.getString(R.string.ZALVITRA_IN_APP_MESSAGE_DISPLAY_SHOW_ACTIVE_MESSAGE_IS_NULL));
            return;
        }

        if (viewFactory == null) {
            viewFactory = new ViewFactory(activity.getApplication());
        }

        MessageType messageType = message.getMessageType();
        // The view type is chosen by the ordinal of the message type
        switch (messageType.ordinal()) {
            // Ordinals 0, 1 and 2 map to banner, full-screen and modal here and in displayView's
            // layout switch, so reordering MessageType's constants changes both; any other ordinal
            // logs and returns before anything is posted.
            case 0:
                messageView = (BannerView) ((MessageLoader) new MessageLoader.MessageLoaderBuilder()
                        .request(new LoadRequest(message, viewFactory.application))
                        .build())
                        .bannerViewProvider.get();
                break;
            case 1:
                messageView = (FullScreenView) ((MessageLoader) new MessageLoader.MessageLoaderBuilder()
                        .request(new LoadRequest(message, viewFactory.application))
                        .build())
                        .fullScreenViewProvider.get();
                break;
            case 2:
                messageView = (ModalView) ((MessageLoader) new MessageLoader.MessageLoaderBuilder()
                        .request(new LoadRequest(message, viewFactory.application))
                        .build())
                        .modalViewProvider.get();
                break;
            default:
                LoggerUtils.logError(LOG_TAG, activity.getString(R.string.ZALVITRA_IN_APP_MESSAGE_DISPLAY_SHOW_ACTIVE_NOT_FOUND_MESSAGE_TYPE));
                return;
        }

        // Post the display to the activity's content view
        final View decor = activity.findViewById(android.R.id.content);
        // View.post runs the task later on the UI thread; the view itself is not passed, the task
        // reads messageView when it runs.
        decor.post(new ShowMessageTask(this, activity, messageType));
    }

    /**
     * Manually removes the window if currently being displayed on top on the current activity.
     */
    public final void removeWindow(final Activity activity) {
        // With no window showing, the timers are left running.
        if (windowHolder.isShowing()) {
            // after this instant this manager is ready to handle any new messages
            MessageWindow holder = windowHolder;
            if (holder.isShowing()) {
                ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).removeViewImmediate(holder.messageView.getView());
                // Clearing the view makes isShowing false, which lets displayView add the next
                // window.
                holder.messageView = null;
            }
            autoDismissTimer.cancel();
            cleanupTimer.cancel();
        }
    }

    /**
     * Stops the background timers, restores pending messages and starts a new session
     * when none is active.
     */
    @Override
    public void onActivityResumed(Activity activity) {
        // A new MessagePrefs is built on every resume and kept in storage for onActivityStopped to
        // read.
        storage = new MessagePrefs(activity.getApplicationContext());

        boolean sessionMessageShowed = storage.preferences.getBoolean(MessagePrefs.KEY_SESSION_FLAG, false);
        String sessionMessageJson = storage.preferences.getString(MessagePrefs.KEY_PENDING_MESSAGE, "");

        // Returning before the inherited timers fire cancels the session expiry; nulling the
        // fields lets the next onActivityStopped start fresh timers.
        if (sessionTimer != null) {
            sessionTimer.cancel();
            sessionTimer = null;
        }

        if (reminderTimer != null) {
            reminderTimer.cancel();
            reminderTimer = null;
        }

        // The stored text must parse to a JSON array: other JSON fails the cast and malformed text
        // makes parseString throw. The SDK's own message timer is cancelled before the pending
        // messages are reloaded.
        if (!sessionMessageJson.isEmpty()) {
            Zalvitra zalvitra = Zalvitra.getInstance();

            if (zalvitra.messageTimer != null) {
                zalvitra.messageTimer.cancel();
                zalvitra.messageTimer = null;
            }

            Zalvitra.getInstance().loadMessages((JsonArray) JsonParser.parseString(sessionMessageJson));
        }

        // The flag is set here and cleared nowhere in this class, so startSession and the service
        // start run only while the stored flag is unset.
        if (!sessionMessageShowed) {
            SharedPreferences.Editor editor = preferences.edit();
            MessagePrefs.putBoolean(editor, MessagePrefs.KEY_SESSION_FLAG, true);
            editor.apply();
            Zalvitra.getInstance().startSession();

            // Запуск сервиса для отслеживания состояния приложения
            Intent intent = new Intent(activity, ZalvitraTerminationService.class);
            activity.startService(intent);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void displayView(final Activity activity, final MessageView view, final MessageType messageType) {
        // Handed to the view's layout listener as the fallback handler; it dismisses and clears
        // state like the button listeners but records no click.
        View.OnClickListener defaultOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (messageListener != null) {
                    MessageEventListener.EventType eventType = MessageEventListener.EventType.CLICK;
                    MessageEventHandler eventHandler = (MessageEventHandler) messageListener;
                    new TaskCompletionSource<Void>().getTask();
                }
                removeWindow(activity);
                message = null;
                messageListener = null;
            }
        };

        // A dismissal between show and this posted call nulls message, and then nothing is
        // displayed.
        if (message == null) {
            return;

        }

        // Inject buttons

        HashMap<ButtonType, View.OnClickListener> buttonListener = new HashMap<>();

        MessageButton positiveButton = message.getPositiveButton();
        final MessageButton negativeButton = message.getNegativeButton();

        // Types are set before the listeners are built because createButtonListener reads
        // getButtonType on click to tell positive from close; an absent button gets no map entry.
        if (positiveButton != null) {
            positiveButton.setButtonType(ButtonType.POSITIVE);
            buttonListener.put(ButtonType.POSITIVE, createButtonListener(activity, positiveButton));
        }
        if (negativeButton != null) {
            negativeButton.setButtonType(ButtonType.NEGATIVE);
            buttonListener.put(ButtonType.NEGATIVE, createButtonListener(activity, negativeButton));
        }

        ViewTreeObserver.OnGlobalLayoutListener onLayoutChangeListener = view.createLayoutListener(buttonListener, defaultOnClickListener);
        // createLayoutListener may return null, in which case no layout listener is registered.
        if (onLayoutChangeListener != null) {
            view.getView().getViewTreeObserver().addOnGlobalLayoutListener(onLayoutChangeListener);
        }

        view.getView().setOnTouchListener((view1, motionEvent) -> {
            // ACTION_OUTSIDE only arrives for windows with FLAG_WATCH_OUTSIDE_TOUCH, here the
            // banner windows using DIM_WINDOW_FLAGS; other touches return false and reach the view
            // normally.
            if (motionEvent.getAction() == (MotionEvent.ACTION_OUTSIDE)) {

                if (messageListener != null) {
                    MessageEventListener.EventType eventType = MessageEventListener.EventType.UNKNOWN_DISMISS_TYPE;
                    MessageEventHandler eventHandler = (MessageEventHandler) messageListener;
                    new TaskCompletionSource<Void>().getTask();
                }

                removeWindow(activity);
                message = null;
                messageListener = null;
                return true;
            }
            return false;
        });

        // Started even when the window add below is skipped, and removeWindow cancels it only
        // while a window is showing.
        autoDismissTimer.start(() -> {
            if (message != null && messageListener != null) {
                MessageEventHandler eventHandler = (MessageEventHandler) messageListener;
                new TaskCompletionSource<Void>().getTask();
            }
        }, 5000, 1000);


        // The window is added on the main thread
        Handler handler = new Handler(activity.getMainLooper());
        handler.post(() -> {
            // If a window is already up the new view is dropped: nothing is added and no
            // impression is tracked, though show has already replaced message and the campaign
            // fields.
            if (!windowHolder.isShowing()) {
                MessageWindow newWindow = windowHolder;
                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                switch (messageType.ordinal()) {
                    case 0: {
                        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
                        // Banner: full width, default gravity and the dim flags, so the dimAmount
                        // below applies and outside touches are reported.
                        layoutParams.flags = DIM_WINDOW_FLAGS;
                        layoutParams.format = PixelFormat.TRANSLUCENT;
                        break;
                    }
                    case 1:
                    case 2: {
                        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
                        // windowFlags leaves the window unfocusable and not touch-modal, so
                        // touches outside it go to the activity underneath.
                        layoutParams.flags = windowFlags;
                        layoutParams.format = PixelFormat.TRANSLUCENT;
                        layoutParams.gravity = message.getGravity();

                        int margin = 0;
                        // Only an exact TOP or BOTTOM gravity gets a margin; a combined value such
                        // as TOP | CENTER_HORIZONTAL equals neither and keeps 0.
                        if (message.getGravity() == Gravity.TOP) {
                            ConfigStore config = Zalvitra.getInstance().config;
                            margin = config.getInt(config.context.getString(R.string.KEY_VARIABLE_IN_APP_MESSAGE_MARGIN_TOP), 0);
                        }
                        if (message.getGravity() == Gravity.BOTTOM) {
                            ConfigStore config = Zalvitra.getInstance().config;
                            margin = config.getInt(config.context.getString(R.string.KEY_VARIABLE_IN_APP_MESSAGE_MARGIN_BOTTOM), 0);
                        }
                        if (margin > 0) {
                            // Dividing by densityDpi / 160 and then converting from dp cancel out,
                            // so y ends up about margin pixels: at 480 dpi a margin of 30 becomes
                            // 10 dp, then 30 px, truncated by the int cast.
                            layoutParams.y = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (margin / ((float) activity.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT)), activity.getResources().getDisplayMetrics());
                        }
                        break;
                    }
                }
                // The dim amount matters only with the banner's FLAG_DIM_BEHIND; system window
                // animations are off because the view is faded in by hand below.
                layoutParams.dimAmount = 0.6f;
                layoutParams.windowAnimations = 0;

                // At this point we can try to show the window
                WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
                if (newWindow.isShowing()) {
                    LoggerUtils.logInfo(MessageWindow.LOG_TAG, activity.getString(R.string.ZALVITRA_WINDOW_MANAGER_SHOW_ALREADY_ACTIVE));
                } else {
                    // messageView is recorded only after addView returns, so a failing add leaves
                    // isShowing false.
                    windowManager.addView(view.getView(), layoutParams);
                    newWindow.messageView = view;
                }

                // Fade the message in
                View messageContent = view.getView();
                // Alpha goes from 0 to 1 over 500 ms, and setListener(null) drops any listener
                // left on the view's animator; the impression is tracked once per added window.
                messageContent.setAlpha(0.0f);
                messageContent.animate().alpha(1.0f).setDuration(500L).setListener(null);
                Zalvitra.getInstance().trackImpression(campaignId, campaignCode);
            }
        });
    }

    /**
     * Builds the handler for one button; the action and tracking values are worked out at click
     * time, then the window is dismissed and state cleared.
     */
    public final View.OnClickListener createButtonListener(final Activity activity, final MessageButton button) {
        return view -> {
            if (messageListener != null) {
                MessageEventHandler eventHandler = (MessageEventHandler) messageListener;
                new TaskCompletionSource<Void>().getTask();
            }

            String clickType;
            String name = null;
            String actionId = null;
            // getButtonType must already be set, as displayView does, or equals throws; any type
            // other than POSITIVE is tracked as a close with no name or action id.
            if (button.getButtonType().equals(ButtonType.POSITIVE)) {
                String eventUrl = button.getEventUrl();
                name = button.getDeepLinkAS();
                clickType = ClickType.banner.name();
                actionId = button.getTrackingId();
                // A non-empty event URL wins over the deep link: with eventUrl empty and a deep
                // link set, the deep link is opened in a Custom Tab.
                if (!TextUtils.isEmpty(eventUrl)) {
                    name = eventUrl;
                }

                if (!TextUtils.isEmpty(name)) {
                    CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
                            .setShowTitle(true)
                            .build();
                    customTabsIntent.launchUrl(activity, Uri.parse(name));
                } else {
                    // Without a URL, the button's own click listener takes precedence over
                    // starting activityName; name is then nulled so the tracking event carries no
                    // target.
                    View.OnClickListener clickListener = button.getOnClickListener();
                    String activityName = button.getActivityName();
                    if (clickListener != null) {
                        clickListener.onClick(view);
                    } else if (!TextUtils.isEmpty(activityName)) {
                        Bundle extras = new Bundle();
                        // The started activity gets an empty extras bundle.
                        Intent intent = IntentFactory.create(activity, activityName, extras);
                        activity.startActivity(intent);
                    }
                    name = null;
                }
            } else {
                clickType = ClickType.close.name();
            }

            // Tracking runs before removal on every button click, positive or not.
            Zalvitra.getInstance().trackClick(campaignId, campaignCode, actionId, new TrackingEvent(clickType, name));
            removeWindow(activity);
            message = null;
            messageListener = null;
        };
    }

}
