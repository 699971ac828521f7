package app.sdk.core.inapp.view;

import android.content.Context;

import io.zalvitra.message.inappmessage.model.InAppMessage;

/**
 * The message placed at the bottom by its gravity.
 */
public class BottomMessageView extends MessageView {

    public BottomMessageView(InAppMessage inAppMessage, Context context) {
        super(inAppMessage, context);
    }
}
