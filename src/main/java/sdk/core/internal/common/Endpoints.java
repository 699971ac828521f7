package sdk.core.internal.common;

/**
 * The server's base URLs and the paths under them. The server address is one setting: the system
 * property zalvitra.server, read once when this class loads.
 */
public final class Endpoints {
    public static final String SERVER = System.getProperty("zalvitra.server", "http://localhost:8080");

    public static final String BASE_URL = SERVER;
    public static final String API_URL = SERVER;
    public static final String DISPATCH_URL = SERVER;
    public static final String TEST_BASE_URL = SERVER;
    public static final String TEST_API_URL = SERVER;
    public static final String TEST_DISPATCH_URL = SERVER;

    // under BASE_URL
    public static final String AUTH_PATH = "/sdk/auth";
    public static final String LOGIN_PATH = "/sdk/login";
    public static final String AGREED_PATH = "/sdk/agreement";
    public static final String PUSH_TOKEN_PATH = "/sdk/push-token";
    public static final String ADVERTISING_ID_PATH = "/sdk/advertising-id";
    public static final String DEVICE_INFO_PATH = "/sdk/device-info";
    public static final String WEBVIEW_PATH = "/sdk/webview";
    // under API_URL
    public static final String EVENT_PATH = "/api/event";
    // under DISPATCH_URL
    public static final String DISPATCH_PATH = "/dispatch/event";
}
