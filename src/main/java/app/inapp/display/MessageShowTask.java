/*
 * Posted by show to finish preparing the message on the UI thread. It builds click listeners for
 * the message's positive and negative buttons, lets the view install them through a layout
 * listener, and attaches the outside-touch handler. It then starts the timeout timer and posts
 * WindowAddTask, which adds the view to the window.
 */
package app.inapp.display;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;

import app.sdk.core.inapp.view.MessageView;
import io.zalvitra.message.inappmessage.ButtonType;
import io.zalvitra.message.inappmessage.MessageType;
import io.zalvitra.message.inappmessage.model.MessageButton;

import java.util.HashMap;

public class MessageShowTask implements Runnable {
    public final Activity activity;
    public final MessageType messageType;
    public final InAppMessageManager manager;

    public MessageShowTask(InAppMessageManager manager,
                           Activity activity,
                           MessageType messageType) {
        this.manager = manager;
        this.activity = activity;
        this.messageType = messageType;
    }

    @Override
    public void run() {
        MessageView messageView = manager.messageView;
        DismissClickListener dismissClickListener = new DismissClickListener(manager, activity);

        // If the message was cleared after show posted this task, nothing is wired or shown.
        if (manager.inAppMessage != null) {
            HashMap<ButtonType, View.OnClickListener> aListeners = new HashMap<>();

            MessageButton positiveButton = manager.inAppMessage.getPositiveButton();
            MessageButton negativeButton = manager.inAppMessage.getNegativeButton();
            if (positiveButton != null) {
                // The button type must be set before any click, because createButtonClickListener
                // branches on it.
                positiveButton.setButtonType(ButtonType.POSITIVE);
                View.OnClickListener positiveButtonListener =
                        manager.createButtonClickListener(activity, positiveButton);

                aListeners.put(ButtonType.POSITIVE, positiveButtonListener);
            }

            if (negativeButton != null) {
                negativeButton.setButtonType(ButtonType.NEGATIVE);
                View.OnClickListener negativeButtonListener =
                        manager.createButtonClickListener(activity, negativeButton);

                aListeners.put(ButtonType.NEGATIVE, negativeButtonListener);
            }

            // The view may return no layout listener; only a non-null one is registered.
            ViewTreeObserver.OnGlobalLayoutListener layoutListener =
                    messageView.createLayoutListener(aListeners, dismissClickListener);

            if (layoutListener != null) {
                messageView.getView().getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
            }

            messageView.getView().setOnTouchListener(new OutsideTouchListener(manager, activity));

            // The timer is stopped by dismiss(), so the callback stops once the window is removed.
            manager.showTimer.start(new DismissTimeoutCallback(manager), 5000L, 1000L);

            // Adding the window is posted again to the main looper, so it runs after this task and
            // the pending layout.
            new Handler(activity.getMainLooper()).post(new WindowAddTask(manager, messageView, activity, messageType));
        }
    }
}
