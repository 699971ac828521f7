package io.zalvitra.message;

/**
 * The host's configuration. configure reads the static fields of Builder and Options, which the
 * host sets before it calls Zalvitra.configure with an instance of this class.
 */
public class ZalvitraConfig {

    public static class Builder {
        public static String apiKey;
    }

    public static class Options {
        public static boolean handlePushDeepLinks;
        public static boolean pushMoveActivityEnabled;
        public static String pushMoveActivityClassName;
        public static int smallNotificationIcon;
        public static int largeNotificationIcon;
        /** In dp; null leaves the stored margin as it is. */
        public static Integer inAppMessageMarginTop;
        public static Integer inAppMessageMarginBottom;
    }
}
