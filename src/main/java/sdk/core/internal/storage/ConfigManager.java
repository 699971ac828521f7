/*
 * Looks up the stored service key in the SDK preferences. The key name it uses comes from the
 * app's string resources, and the method returns null when no value was stored.
 */
package sdk.core.internal.storage;

import android.content.Context;

import io.zalvitra.message.R;

/**
 * Reads the service key that configure stored.
 */
public class ConfigManager {
    public final AppPreferences prefs;

    public ConfigManager(Context context) {
        prefs = new AppPreferences(context);
    }

    public String getServiceKey() {
        return prefs.getString(prefs.context.getString(R.string.KEY_VARIABLE_ZALVITRA_API_KEY), null);
    }
}
