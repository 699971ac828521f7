package app.sdk.core.inapp.view;

import android.content.Context;

import io.zalvitra.message.inappmessage.model.InAppMessage;

/**
 * The dimmed message, shown over the whole activity.
 */
public class FullscreenMessageView extends MessageView {

    public FullscreenMessageView(InAppMessage inAppMessage, Context context) {
        super(inAppMessage, context);
    }
}
