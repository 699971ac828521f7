/*
 * Delivers broadcasts as explicit intents and shares one Random used for PendingIntent request
 * codes. broadcastToReceivers asks the PackageManager for matching receivers and sends each one
 * its own copy addressed to that component.
 */
package app.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import io.zalvitra.message.utils.LoggerUtils;

import java.util.Iterator;
import java.util.List;
import java.util.Random;

public final class IntentBroadcaster {
  public static final String LOG_TAG = LoggerUtils.getTag(IntentBroadcaster.class);
  /**
   * Shared by ActionUtils and OpenUtils to pick random request codes.
   */
  public static final Random random = new Random();

  // Sends a copy of the intent explicitly to every receiver that matches it
  public static void broadcastToReceivers(Context context, Intent intent) {
    // An empty list sends nothing and logs nothing; only null is logged.
    List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(intent, 0);
    if (receivers == null) {
      LoggerUtils.debug(LOG_TAG, "No components found for the following intent: " + intent.getAction());
    }
    else {
      Iterator<ResolveInfo> it = receivers.iterator();
      while(it.hasNext()) {
        ResolveInfo info = it.next();
        // Each receiver gets a fresh copy, so setting the component never changes the caller's
        // intent or the next copy.
        Intent intentForComponent = new Intent(intent);
        ActivityInfo activityInfo = info.activityInfo;
        intentForComponent.setComponent(new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name));
        context.sendBroadcast(intentForComponent);
      }
    }

  }
}
