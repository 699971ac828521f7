/*
 * Turns notification opens into activity launches and builds the intents and broadcasts behind
 * them. handleOpenedIntent launches a non-empty deep link first, then a URL link, then the app
 * itself. buildOpenIntent, when both links are present, opens the URL link unless the
 * handle-deep-links setting is true. logDeliveryEvent reports delivery only for bundles with a
 * campaign id. cancelNotification and sendLocalBroadcast reach receivers through
 * IntentBroadcaster, and createBroadcastIntent wraps a receiver intent in a PendingIntent.
 */
package app.notification;

import app.util.IntentBroadcaster;

import app.messaging.core.common.LaunchType;
import app.messaging.core.common.StringUtils;
import app.messaging.core.settings.ActionSettings;
import app.messaging.core.push.launch.ActivityLauncher;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import io.zalvitra.message.Zalvitra;
import io.zalvitra.message.ZalvitraFirebaseReceiver;
import io.zalvitra.message.R;
import io.zalvitra.message.utils.LoggerUtils;

public class OpenUtils {
  public static final String LOG_TAG = LoggerUtils.getTag(OpenUtils.class);

  public static void handleOpenedIntent(final Context context, final Intent intent, final boolean openUsingLauncher) {
    final Bundle extras = intent.getBundleExtra("extra");
    final Bundle launchExtras = extras != null ? extras : new Bundle();
    // The campaign id is copied from the intent even when it is null.
    launchExtras.putString("cid", intent.getStringExtra("cid"));
    final String deepLink = intent.getStringExtra("deep_link");
    final String urlLink = intent.getStringExtra("url_link");
    if (!StringUtils.isEmpty(deepLink)) {
      LoggerUtils.debug(LOG_TAG, context.getString(R.string.ZALVITRA_NOTIFICATION_UTILS_NOTIFICATION_OPENED_INTENT_FOUND_DEEP_LINK, deepLink));
      launchExtras.putString("deep_link", deepLink);
      StringUtils.createLauncher(deepLink, launchExtras, LaunchType.PUSH).launch(context);
    }
    else if(StringUtils.isEmpty(deepLink) && !StringUtils.isEmpty(urlLink)){
      launchExtras.putString("url_link", urlLink);
      StringUtils.createLauncher(urlLink, launchExtras, LaunchType.PUSH).launch(context);
    }
    else {
      // The launcher path passes the original intent, while the other path starts the app's launch
      // intent carrying launchExtras.
      if (openUsingLauncher) {
        new ActivityLauncher(true, intent, LaunchType.PUSH).launch(context);
      } else {
        LoggerUtils.debug(LOG_TAG, context.getString(R.string.ZALVITRA_NOTIFICATION_UTILS_NOTIFICATION_OPENED_INTENT));
        context.startActivity(LaunchIntents.createLaunchIntent(context, launchExtras));
      }
    }
  }

  public static Intent buildOpenIntent(ActionSettings actionSettings,
                                       Context context,
                                       Bundle bundle) {
    Intent intent;
    String deepLink = bundle.getString("deep_link");
    String urlLink = bundle.getString("url_link");
    // With neither link, the configured main activity is used if settings name one, otherwise the
    // app's default launch intent.
    if (StringUtils.isEmpty(deepLink) && StringUtils.isEmpty(urlLink)) {
      String activityName;
      // The activity name is read only when hasMainActivity is true, and an empty name falls back
      // to the launch intent.
      if (actionSettings.hasMainActivity() && !StringUtils.isEmpty(activityName = actionSettings.getMainActivityName())) {
        LoggerUtils.info(LOG_TAG, context.getString(R.string.URI_ACTION_START_MAIN_ACTIVITY));
        intent = new Intent().setClassName(context, activityName).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      } else {
        intent = LaunchIntents.createLaunchIntent(context, null);
      }
    } else {
      if (!StringUtils.isEmpty(deepLink)) {
        // The deep link replaces the URL link when there is none, or when this setting is true.
        // Otherwise urlLink is opened even if a deep link is present.
        if (StringUtils.isEmpty(urlLink) || actionSettings.getBoolean(actionSettings.context.getString(R.string.KEY_VARIABLE_HANDLE_PUSH_DEEP_LINKS), false)){
          urlLink = deepLink;
        }
      }
      Uri uri = Uri.parse(urlLink);
      intent = new Intent(Intent.ACTION_VIEW, uri);
    }
    // setFlags replaces the flags set earlier, so every returned intent gets exactly these three.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    return intent;
  }

  /**
   * Reports delivery only for a non-empty "cid"; the "type" and "push_msg_cnt" values are passed
   * on even when null.
   */
  public static void logDeliveryEvent(Context context, Bundle extra) {
    String campaignID;
    if(extra != null) {
      campaignID = extra.getString("cid");
      String action = extra.getString("type");
      String property = extra.getString("push_msg_cnt");
      if(!StringUtils.isEmpty(campaignID))
        Zalvitra.getInstance().trackPushDeliveryEvent(campaignID, action, property);
      else
        LoggerUtils.debug(LOG_TAG, context.getString(R.string.ZALVITRA_NOTIFICATION_UTILS_LOG_PUSH_DELIVERY_EVENT_CAMPAIGN_ID_IS_NULL, campaignID));
    }
    else{
      LoggerUtils.debug(LOG_TAG, context.getString(R.string.ZALVITRA_NOTIFICATION_UTILS_LOG_PUSH_DELIVERY_EVENT_EXTRA_IS_NULL));
    }
  }

  public static void cancelNotification(final Context context, final int notId) {
    // Any failure in building or sending the broadcast is logged rather than thrown.
    try {
      LoggerUtils.debug(LOG_TAG, context.getString(R.string.ZALVITRA_NOTIFICATION_UTILS_CANCEL_NOTIFICATION, String.valueOf(notId)));
      final Intent broadcast = new Intent("io.zalvitra.action.CANCEL_NOTIFICATION")
        .setClass(context, ZalvitraFirebaseReceiver.class);
      // The receiver gets the notification id under "nid".
      broadcast.putExtra("nid", notId);
      IntentBroadcaster.broadcastToReceivers(context, broadcast);
    } catch (Exception e) {
      LoggerUtils.error(LOG_TAG, context.getString(R.string.ZALVITRA_NOTIFICATION_UTILS_CANCEL_NOTIFICATION_EXCEPTION), e);
    }
  }

  public static PendingIntent createBroadcastIntent(Context context, String action, Bundle extra){
    final Intent openIntent = new Intent(
      action)
      .setClass(context, ZalvitraFirebaseReceiver.class);
    if(extra != null)
      openIntent.putExtras(extra);
    // Above Android 11 the PendingIntent is immutable and updatable; older versions get a one-shot
    // intent that can be sent only once.
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
      return PendingIntent.getBroadcast(
        context,
        IntentBroadcaster.random.nextInt(),
        openIntent,
        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
      );
    } else {
      return PendingIntent.getBroadcast(
        context,
        IntentBroadcaster.random.nextInt(),
        openIntent,
        PendingIntent.FLAG_ONE_SHOT
      );
    }
  }

  public static void sendLocalBroadcast(final Context context, String action, final Bundle extra) {
    // The action is appended to the package name, so package "pkg" and action ".X" give "pkg.X".
    action = context.getPackageName() + action;
    final Intent intent = new Intent(action);
    if(extra != null)
      intent.putExtras(extra);
    IntentBroadcaster.broadcastToReceivers(context, intent);
  }
}
