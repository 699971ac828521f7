package app.util;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

/**
 * Writes the result into locations[0], a one-element array that the caller shares and reads.
 */
public class LastLocationThread extends Thread {
  public final Location[] locations;
  public final LocationManager locationManager;

  public LastLocationThread(final Location[] locations, final LocationManager locationManager) {
    this.locations = locations;
    this.locationManager = locationManager;
  }

  @Override
  public void run() {
    try {
      // Cached fixes are tried in this order: GPS, then network, then passive.
      locations[0] = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
      if (locations[0] == null)
        locations[0] = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
      if (locations[0] == null)
        locations[0] = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
      // With no cached fix, a listener is registered on each enabled provider, asking for updates
      // every 1000 ms at any distance. This thread has no Looper, so the fixes are delivered on the
      // main looper. A later fix overwrites locations[0].
      if (locations[0] == null) {
        LocationListener locationListener = new LocationListener() {
          @Override
          public void onLocationChanged(Location location) {
            locations[0] = location;
          }
        };
        if (locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER)) {
          locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 1000L, 0.0F, locationListener, Looper.getMainLooper());
        }
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
          locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000L, 0.0F, locationListener, Looper.getMainLooper());
        }
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
          locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000L, 0.0F, locationListener, Looper.getMainLooper());
        }
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }
}
