package app.sdk.core.inapp.view;

import android.content.Context;

import io.zalvitra.message.inappmessage.model.InAppMessage;

/**
 * The message placed at the top by its gravity.
 */
public class TopMessageView extends MessageView {

    public TopMessageView(InAppMessage inAppMessage, Context context) {
        super(inAppMessage, context);
    }
}
