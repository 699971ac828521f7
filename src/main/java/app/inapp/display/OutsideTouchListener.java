/*
 * Closes the message when a touch lands outside its window. It dismisses through the manager for
 * its activity, then clears the manager's message and listener as the click handlers do, and
 * consumes only that event.
 */
package app.inapp.display;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import app.sdk.core.inapp.ButtonCallback;
import app.sdk.core.inapp.listener.MessageListener.DismissType;

import com.google.android.gms.tasks.TaskCompletionSource;

public class OutsideTouchListener implements View.OnTouchListener {
    public final Activity activity;
    public final InAppMessageManager manager;

    public OutsideTouchListener(InAppMessageManager manager, Activity activity) {
        this.manager = manager;
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // ACTION_OUTSIDE reaches the view only when its window has FLAG_WATCH_OUTSIDE_TOUCH, which
        // is in windowFlags, used for the fullscreen (ordinal 0) window.
        if (motionEvent.getAction() == MotionEvent.ACTION_OUTSIDE) {
            if (manager.listener != null) {
                DismissType dismissType = DismissType.UNKNOWN_DISMISS_TYPE;
                // the listener is a ButtonCallback, whose dismiss handling only creates a task
                ButtonCallback callback = (ButtonCallback) manager.listener;
                new TaskCompletionSource<>().getTask();
            }

            manager.dismiss(activity);

            manager.inAppMessage = null;
            manager.listener = null;

            return true;
        } else {
            // All other touches are left unconsumed, so the view and its buttons handle them
            // normally.
            return false;
        }
    }
}
