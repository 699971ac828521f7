/*
 * A runnable that, when run, has the display manager show its current view for the given activity
 * and message type.
 */
package app.messaging.display;

import android.app.Activity;

import io.zalvitra.message.inappmessage.MessageType;

public class ShowMessageTask implements Runnable {
    public final Activity activity;
    public final MessageType messageType;
    public final InAppMessageDisplay manager;

    public ShowMessageTask(InAppMessageDisplay manager, Activity activity, MessageType messageType) {
        this.manager = manager;
        this.activity = activity;
        this.messageType = messageType;
    }

    @Override
    public void run() {
        // messageView is read at run time, so a later show call made before this runs gets the
        // newer view displayed.
        manager.displayView(activity, manager.messageView, messageType);
    }
}
