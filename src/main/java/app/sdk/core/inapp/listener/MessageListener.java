package app.sdk.core.inapp.listener;

/**
 * A listener a caller may pass to InAppMessageManager.show to hear of its message.
 */
public interface MessageListener {

    enum DismissType {
        CLICK,
        UNKNOWN_DISMISS_TYPE
    }
}
