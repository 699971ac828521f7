/*
 * Adds a tappable button to a notification for one push action. addAction copies the push extras,
 * tags the copy with the action's index, type, id, URI and webview flag, and, only when the type
 * is "pa_none", attaches a button whose PendingIntent broadcasts
 * "io.zalvitra.action.PUSH_ACTION_CLICKED" with those extras to ZalvitraFirebaseReceiver.
 */
package app.notification;

import app.util.IntentBroadcaster;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import io.zalvitra.message.ZalvitraFirebaseReceiver;
import io.zalvitra.message.R;
import io.zalvitra.message.utils.LoggerUtils;

public class ActionUtils {
  public static final String LOG_TAG = LoggerUtils.getTag(ActionUtils.class);

  public static void addAction(Context context, NotificationCompat.Builder builder, Bundle extra, int p) {
    // The extras are copied so that the action keys added below never land in the caller's bundle.
    Bundle launchIntentExtras = new Bundle(extra);

    // getBundleString turns a missing value into "", so the equals check below cannot throw on a
    // push without a type.
    String type = getBundleString(p, extra, "pa_type_tp");
    launchIntentExtras.putInt("push_action_index", p);
    launchIntentExtras.putString("push_action_type", type);
    launchIntentExtras.putString("push_action_id", getBundleString(p, extra, "pa_id_tp"));
    launchIntentExtras.putString("push_action_uri", getBundleString(p, extra, "pa_uri_tp"));
    launchIntentExtras.putString("push_action_use_webview", getBundleString(p, extra, "push_action_use_webview_tp"));
    
    // Set up the intent the button will launch
    if(type.equals("pa_none")){
      LoggerUtils.verbose(LOG_TAG, context.getString(R.string.ZALVITRA_NOTIFICATION_ACTION_UTILS_ADD_NOTIFICATION_ACTION, type));

      final Intent clickedIntent = new Intent("io.zalvitra.action.PUSH_ACTION_CLICKED")
        .setClass(context, ZalvitraFirebaseReceiver.class);
      clickedIntent.putExtras(launchIntentExtras);
      // A random request code keeps each button's PendingIntent distinct, because Android treats
      // intents that differ only in extras as the same, and with FLAG_UPDATE_CURRENT one button
      // would overwrite another's extras.
      final int pushId = IntentBroadcaster.random.nextInt();
      final PendingIntent pendingIntent = PendingIntent.getBroadcast(
        context,
        pushId,
        clickedIntent,
        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
      );
      final String openActionText = getBundleString(p, extra, "pa_txt_tp");
      // Icon 0 gives the button no icon; the label is "" when the push has no text for it.
      NotificationCompat.Action.Builder actionBuilder = new NotificationCompat.Action.Builder(
        0,
        openActionText,
        pendingIntent
      );
      // The action carries its own copy of the extras as well as the intent's.
      actionBuilder.addExtras(new Bundle(launchIntentExtras));

      builder.addAction(actionBuilder.build());
    }
    
  }

  // Reads the value stored under the key with '*' replaced by the action index; missing values become ""
  public static String getBundleString(int actionId, Bundle bundle, String key) {
    String value = bundle.getString(key.replace("*", String.valueOf(actionId)));
    if (value == null)
      value = "";
    return value;
  }
}
