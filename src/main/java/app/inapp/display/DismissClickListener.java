/*
 * Click handler that closes the active in-app message, handed to the message view by
 * MessageShowTask. It asks the manager to remove the window for the activity it was built with,
 * then clears the manager's message and listener, so no other callback still finds an active
 * message.
 */
package app.inapp.display;

import android.app.Activity;
import android.view.View;

import app.sdk.core.inapp.ButtonCallback;
import app.sdk.core.inapp.listener.MessageListener.DismissType;

import com.google.android.gms.tasks.TaskCompletionSource;

public class DismissClickListener implements View.OnClickListener {
    public final Activity activity;
    public final InAppMessageManager manager;

    public DismissClickListener(InAppMessageManager manager, Activity activity) {
        this.manager = manager;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (manager.listener != null) {
            DismissType dismissType = DismissType.CLICK;
            // the listener is a ButtonCallback, whose dismiss handling only creates a task
            ButtonCallback callback = (ButtonCallback) manager.listener;
            new TaskCompletionSource<>().getTask();
        }

        manager.dismiss(activity);

        // Cleared after dismiss, so a second click skips the listener branch and
        // DismissTimeoutCallback finds no message.
        manager.inAppMessage = null;
        manager.listener = null;
    }
}
