package app.sdk.core.inapp.di;

import android.app.Application;

import io.zalvitra.message.inappmessage.model.InAppMessage;

/**
 * What the message views are made from: the message and the application's context.
 */
public class MessageModule {
    public final InAppMessage inAppMessage;
    public final Application application;

    public MessageModule(InAppMessage inAppMessage, Application application) {
        this.inAppMessage = inAppMessage;
        this.application = application;
    }
}
