package app.util;

import android.content.Context;

import io.zalvitra.message.utils.LoggerUtils;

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
}
