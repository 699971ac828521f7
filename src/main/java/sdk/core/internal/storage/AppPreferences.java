/*
 * Wraps the SDK's private SharedPreferences file and names the keys stored in it. The constructor
 * opens the file once per instance. Reads go through the instance getters, which return the
 * caller's default when a key is absent. Writes go through the static putValue overloads, which
 * only stage a value on an editor the caller supplies. Nothing is saved until that caller commits
 * or applies the editor.
 */
package sdk.core.internal.storage;

import android.content.Context;
import android.content.SharedPreferences;

import io.zalvitra.message.utils.LoggerUtils;

/**
 * The SDK's one preferences file and the keys it keeps there.
 */
public class AppPreferences {
    public static final String TAG = LoggerUtils.getTag(AppPreferences.class);
    public static final String PREFERENCES_NAME = "io.zalvitra.message.preferences";

    public static final String KEY_DEVICE_ID = "device_id";
    public static final String KEY_USER_ID = "user_id";
    public static final String KEY_MEMBER_ID = "member_id";
    public static final String KEY_MEMBER_INFO = "member_info";
    public static final String KEY_COOKIE_SYNC_DATE = "cookie_sync_date";
    public static final String KEY_SYNC_WEB_COOKIES = "sync_web_cookies";
    public static final String KEY_GESTURE_TRACKING = "gesture_tracking";
    public static final String KEY_TOUCH_EVENTS = "touch_events";
    /** The delivered push campaigns as a JSON array string, "" when there are none. */
    public static final String KEY_CAMPAIGNS = "campaigns";
    /** True while a session is running. */
    public static final String KEY_SESSION_ACTIVE = "session_active";

    public final Context context;
    public final SharedPreferences preferences;

    public AppPreferences(Context context) {
        this.context = context;
        // MODE_PRIVATE limits the file to this app. Every instance built from any Context of the
        // app opens the same named file, so all of them share their values.
        this.preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    /**
     * SharedPreferences throws ClassCastException if the key holds a value that is not an int, for
     * example a boolean stored under it.
     */
    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    /**
     * The compiler picks one of the three overloads from the value's static type. Passing an
     * Integer or Boolean unboxes to the int or boolean form.
     */
    public static void putValue(SharedPreferences.Editor editor, String key, String value) {
        editor.putString(key, value);
    }

    public static void putValue(SharedPreferences.Editor editor, String key, boolean value) {
        editor.putBoolean(key, value);
    }

    public static void putValue(SharedPreferences.Editor editor, String key, int value) {
        editor.putInt(key, value);
    }
}
