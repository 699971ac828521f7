package io.zalvitra.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.location.Location;
import android.location.LocationManager;

import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Test;

import sdk.core.internal.common.Endpoints;

/**
 * The device facts that configure sends: location, advertising id and device info.
 */
public class DeviceFactsTest extends StandInSupport {

    /**
     * Seeds the cached fix for the GPS provider only. Tests call it before configure, so the fix
     * is already there when configure's queued work looks for a location.
     */
    void lastKnownLocation(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    @Test
    public void withBothPermissionsTheLastKnownLocationIsSent() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        lastKnownLocation(37.5665, 126.978);
        configure(KEY);

        // sentEvent fails the test unless exactly one LC body reached the event path.
        JsonObject deviceInfo = sentEvent(Endpoints.EVENT_PATH, "LC").getAsJsonObject("deviceInfo");
        // A delta of 0 means the coordinates must arrive exactly as set: 37.5665, not a rounded
        // value.
        assertEquals(37.5665, deviceInfo.get("latitude").getAsDouble(), 0);
        assertEquals(126.978, deviceInfo.get("longitude").getAsDouble(), 0);
    }

    @Test
    public void withNoCachedFixUpdatesAreRequestedFromTheEnabledProviders() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        configure(KEY);

        // With no cached fix, configure registers exactly one update request on the GPS provider
        // and sends no location event yet.
        assertEquals(1, shadowOf(app.getSystemService(LocationManager.class)).getLocationRequests(LocationManager.GPS_PROVIDER).size());
        assertTrue(sent(Endpoints.EVENT_PATH).isEmpty());
    }

    @Test
    public void withAPermissionMissingNoLocationIsSent() throws Exception {
        // Only the fine permission is granted; the missing coarse one is enough to suppress the LC
        // event even though a fix is cached.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        lastKnownLocation(37.5665, 126.978);
        configure(KEY);

        assertTrue(sent(Endpoints.EVENT_PATH).isEmpty());
    }

    @Test
    public void theAdvertisingIdStaysTheSameAcrossConfigures() throws Exception {
        configure(KEY);
        configure(KEY);

        List<JsonObject> ids = sent(Endpoints.ADVERTISING_ID_PATH);
        // Each configure sends the advertising id once, so two configures must give two bodies
        // carrying the same id.
        assertEquals(2, ids.size());
        String id = ids.get(0).getAsJsonObject("deviceInfo").get("advertisingId").getAsString();
        assertEquals(id, ids.get(1).getAsJsonObject("deviceInfo").get("advertisingId").getAsString());
    }

    @Test
    public void theDeviceInfoCarriesTheAppsLabelAndVersion() throws Exception {
        app.getApplicationInfo().nonLocalizedLabel = "Shop";
        // The version is written into the shadow package info before configure, which reads it
        // when building device info.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "2.5.0";
        configure(KEY);

        JsonObject deviceInfo = sent(Endpoints.DEVICE_INFO_PATH).get(0).getAsJsonObject("deviceInfo");
        assertEquals("Shop", deviceInfo.get("appTitle").getAsString());
        assertEquals("2.5.0", deviceInfo.get("versionName").getAsString());
        // 35 is the API level this Robolectric run emulates, so the assertion depends on the
        // configured test SDK level.
        assertEquals(35, deviceInfo.get("sdkLevel").getAsInt());
    }
}
