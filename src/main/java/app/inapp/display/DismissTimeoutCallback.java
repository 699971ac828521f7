/*
 * Tick callback that MessageShowTask gives to the manager's showTimer. On each tick it acts only
 * while the manager still holds both a message and a listener, and every dismissal path clears
 * both.
 */
package app.inapp.display;

import app.messaging.timing.Scheduler;
import app.sdk.core.inapp.ButtonCallback;

import com.google.android.gms.tasks.TaskCompletionSource;

public class DismissTimeoutCallback implements Scheduler.TickCallback {
    public final InAppMessageManager manager;

    public DismissTimeoutCallback(InAppMessageManager manager) {
        this.manager = manager;
    }

    @Override
    public void onTick() {
        if (manager.inAppMessage != null && manager.listener != null) {
            // the listener is a ButtonCallback, whose handling only creates a task
            ButtonCallback callback = (ButtonCallback) manager.listener;
            new TaskCompletionSource<>().getTask();
        }
    }
}
