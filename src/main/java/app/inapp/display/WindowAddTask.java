/*
 * Adds the prepared message view to the activity's window on the main thread, unless a view is
 * already showing. It chooses window parameters by message type, applies an optional top or bottom
 * margin stored in the SDK's preferences, and records the view in the holder. It then fades the
 * view in and sends the display event with the manager's campaign and message ids.
 */
package app.inapp.display;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import app.sdk.core.inapp.view.MessageView;
import io.zalvitra.message.Zalvitra;
import io.zalvitra.message.R;
import io.zalvitra.message.inappmessage.MessageType;
import io.zalvitra.message.utils.LoggerUtils;

import sdk.core.internal.storage.AppPreferences;

public class WindowAddTask implements Runnable {
    public final MessageView messageView;
    public final Activity activity;
    public final MessageType messageType;
    public final InAppMessageManager manager;

    public WindowAddTask(InAppMessageManager manager, MessageView messageView, Activity activity, MessageType messageType) {
        this.manager = manager;
        this.messageView = messageView;
        this.activity = activity;
        this.messageType = messageType;
    }

    @Override
    public void run() {
        if (!manager.windowHolder.isShowing()) {
            MessageWindowHolder windowHolder = manager.windowHolder;
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();

            int ordinal = messageType.ordinal();
            // Ordinal 0 (fullscreen) uses windowFlags, which dim behind and watch outside touches.
            // Ordinals 1 and 2 use the not-focusable, not-touch-modal flags, so touches outside
            // still reach the activity, and are placed by the message's gravity. Any other ordinal
            // keeps the default parameters and is still added.
            if (ordinal != 0) {
                if (ordinal == 1 || ordinal == 2) {
                    params.width = WindowManager.LayoutParams.MATCH_PARENT;
                    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    params.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
                    params.flags = manager.flags;
                    params.format = PixelFormat.TRANSLUCENT;
                    params.gravity = manager.inAppMessage.getGravity();

                    // optional margin (in dp) from the configured variables
                    int margin = 0;
                    // The margin applies only when the gravity equals TOP or BOTTOM exactly; any
                    // combined horizontal bits skip it.
                    if (manager.inAppMessage.getGravity().intValue() == Gravity.TOP) {
                        AppPreferences store = Zalvitra.getInstance().prefsHelper;
                        margin = store.getInt(store.context.getString(R.string.KEY_VARIABLE_IN_APP_MESSAGE_MARGIN_TOP), 0);
                    }
                    if (manager.inAppMessage.getGravity().intValue() == Gravity.BOTTOM) {
                        AppPreferences store = Zalvitra.getInstance().prefsHelper;
                        margin = store.getInt(store.context.getString(R.string.KEY_VARIABLE_IN_APP_MESSAGE_MARGIN_BOTTOM), 0);
                    }
                    // A positive margin is converted from dp to pixels and offsets the window from
                    // its gravity edge. Example: 16 dp at density 2.0 gives a y of 32 px. Zero or
                    // negative margins leave y at 0.
                    if (margin > 0) {
                        params.y = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, margin,
                                activity.getResources().getDisplayMetrics());
                    }
                }
            } else {
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                params.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
                params.flags = InAppMessageManager.windowFlags;
                params.format = PixelFormat.TRANSLUCENT;
            }
            // The dim amount has effect only with FLAG_DIM_BEHIND, which is set for the fullscreen
            // window alone.
            params.dimAmount = 0.6F;
            params.windowAnimations = 0;

            if (windowHolder.isShowing()) {
                LoggerUtils.debug(MessageWindowHolder.TAG, activity.getString(R.string.ZALVITRA_WINDOW_MANAGER_SHOW_ALREADY_ACTIVE));
            } else {
                ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).addView(messageView.getView(), params);
                // Recording the view lets isShowing() and later removal find it.
                windowHolder.messageView = messageView;
            }

            // fade in
            View view = messageView.getView();
            // Window animations are off, so the view fades in by itself from alpha 0 to 1 over 500
            // ms.
            view.setAlpha(0.0F);
            view.animate().alpha(1.0F).setDuration(500L).setListener(null);

            Zalvitra.getInstance().sendDispatchEvent(manager.campaignId, manager.messageId);
        }
    }
}
