/*
 * Tracks which message view is in the overlay window, and isShowing reports whether one is set and
 * currently shown.
 */
package app.messaging.display;

import app.messaging.view.MessageView;

import io.zalvitra.message.utils.LoggerUtils;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Holds the message view currently shown in the overlay window.
 */
@Singleton
public class MessageWindow {
    public static final String LOG_TAG = LoggerUtils.getTag(MessageWindow.class);

    public MessageView messageView;

    @Inject
    public MessageWindow() {
    }

    public boolean isShowing() {
        // View.isShown is true only when the view is attached and it and all its ancestors are
        // visible.
        return messageView == null ? false : messageView.getView().isShown();
    }
}
