package app.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import io.zalvitra.message.utils.LoggerUtils;

import java.util.List;

public class PackageNameCache {
  public static final String LOG_TAG = LoggerUtils.getTag(PackageNameCache.class);
  public static String packageName;

  /**
   * Stores the first result. Later calls do not read their context.
   */
  public static String getPackageName(Context context) {
    if (packageName == null)
      packageName = context.getPackageName();
    return packageName;
  }

  /**
   * The class name of the activity on top of the app's task as the system reports it, "" when it
   * reports none. Since Android 5 the system reports only the caller's own tasks.
   */
  public static String getTopActivityName(Context context) {
    ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    List<ActivityManager.RunningTaskInfo> tasks = activityManager == null ? null : activityManager.getRunningTasks(1);
    ComponentName top = tasks == null || tasks.isEmpty() ? null : tasks.get(0).topActivity;
    return top == null ? "" : top.getClassName();
  }
}
