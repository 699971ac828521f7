/*
 * STAND-IN: the device's advertising id comes from Google Play services on a phone, which cannot
 * be had here. This replacement answers a random id that it keeps in its own preferences file, so
 * the id stays the same for the install.
 */
package sdk.core.internal.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class AdvertisingIdClient {
    public final SharedPreferences preferences;

    public AdvertisingIdClient(Context context) {
        preferences = context.getSharedPreferences("advertising_id_stand_in", Context.MODE_PRIVATE);
    }

    public String getAdvertisingId() {
        String id = preferences.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString("id", id).commit();
        }
        return id;
    }
}
