package app.sdk.core.inapp.view.factory;

import android.app.Application;

/**
 * Holds the application whose context the message views are made with.
 */
public class MessageFactory {
    public final Application application;

    public MessageFactory(Application application) {
        this.application = application;
    }
}
