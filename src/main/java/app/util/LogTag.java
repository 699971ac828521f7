/*
 * Supplies the LoggerUtils tag for this class.
 */
package app.util;

import io.zalvitra.message.utils.LoggerUtils;

public class LogTag {
  public static final String LOG_TAG = LoggerUtils.getTag(LogTag.class);
}
