/*
 * Holds the one message view that has been added to the window manager. WindowAddTask sets it
 * after adding a view, and removal clears it, so isShowing() reflects only a view added through
 * this holder that is still visible.
 */
package app.inapp.display;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import app.sdk.core.inapp.view.MessageView;
import io.zalvitra.message.utils.LoggerUtils;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class MessageWindowHolder {

    public static final String TAG = LoggerUtils.getTag(MessageWindowHolder.class);

    public MessageView messageView;

    @Inject
    public MessageWindowHolder() {
    }

    public boolean isShowing() {
        // isShown() also needs the view attached and every ancestor visible, so a hidden view
        // counts as not showing and is not removed.
        if (messageView == null) {
            return false;
        }

        return messageView.getView().isShown();
    }

    public void removeMessageView(@NonNull Activity activity) {
        if (isShowing()) {
            WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);

            windowManager.removeViewImmediate(messageView.getView());

            // Nulled so isShowing() stays false until WindowAddTask records the next view.
            messageView = null;
        }
    }
}
