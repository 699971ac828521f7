package app.sdk.core.inapp.view;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import io.zalvitra.message.R;
import io.zalvitra.message.inappmessage.ButtonType;
import io.zalvitra.message.inappmessage.model.InAppMessage;
import io.zalvitra.message.inappmessage.model.MessageButton;
import io.zalvitra.message.inappmessage.model.MessageText;

import java.util.Map;

/**
 * The view of one in-app message: its title, body and buttons, each shown with its MessageText
 * colour, style and gravity.
 */
public abstract class MessageView {
    public final InAppMessage inAppMessage;
    public final View view;

    protected MessageView(InAppMessage inAppMessage, Context context) {
        this.inAppMessage = inAppMessage;
        this.view = LayoutInflater.from(context).inflate(R.layout.zalvitra_in_app_message, null);
        bindText(view.findViewById(R.id.zalvitra_message_title), inAppMessage.getTitle(), null);
        bindText(view.findViewById(R.id.zalvitra_message_body), inAppMessage.getBody(), null);
        bindButton(view.findViewById(R.id.zalvitra_message_positive), inAppMessage.getPositiveButton(),
                context.getString(R.string.ZALVITRA_IN_APP_MESSAGE_POSITIVE_BUTTON));
        bindButton(view.findViewById(R.id.zalvitra_message_negative), inAppMessage.getNegativeButton(),
                context.getString(R.string.ZALVITRA_IN_APP_MESSAGE_NEGATIVE_BUTTON));
    }

    public View getView() {
        return view;
    }

    /**
     * Binds each button's listener to its button and the dismiss listener to the message itself.
     * Everything is bound at once, so no layout listener is needed.
     */
    public ViewTreeObserver.OnGlobalLayoutListener createLayoutListener(Map<ButtonType, View.OnClickListener> buttonListeners,
                                                                        View.OnClickListener dismissListener) {
        view.findViewById(R.id.zalvitra_message_positive).setOnClickListener(buttonListeners.get(ButtonType.POSITIVE));
        view.findViewById(R.id.zalvitra_message_negative).setOnClickListener(buttonListeners.get(ButtonType.NEGATIVE));
        view.setOnClickListener(dismissListener);
        return null;
    }

    private static void bindButton(TextView button, MessageButton messageButton, String word) {
        if (messageButton == null) {
            button.setVisibility(View.GONE);
        } else {
            bindText(button, messageButton.getLabel(), word);
        }
    }

    /**
     * A missing text hides the view, unless a word is given to show in its place.
     */
    private static void bindText(TextView textView, MessageText text, String word) {
        if (text == null || text.getText() == null || text.getText().isEmpty()) {
            if (word == null) {
                textView.setVisibility(View.GONE);
            } else {
                textView.setText(word);
            }
            return;
        }
        textView.setText(text.getText());
        if (text.getTextColor() != null) textView.setTextColor(Color.parseColor(text.getTextColor()));
        if (text.getTextStyle() != null) textView.setTypeface(null, text.getTextStyle());
        if (text.getGravity() != null) textView.setGravity(text.getGravity());
    }
}
