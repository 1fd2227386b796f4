package de.meldalio.fuelcompanion;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The host's part: the device has Google Play services, which the Robolectric device lacks. */
public final class PlayServicesHostShadows {
  private PlayServicesHostShadows() {}

  @Implements(GooglePlayServicesUtil.class)
  public static class ShadowGooglePlayServicesUtil {
    @Implementation
    protected static int isGooglePlayServicesAvailable(Context context) {
      return ConnectionResult.SUCCESS;
    }
  }

  @Implements(GoogleApiAvailability.class)
  public static class ShadowGoogleApiAvailability {
    @Implementation
    protected int isGooglePlayServicesAvailable(Context context) {
      return ConnectionResult.SUCCESS;
    }
  }

  /** The device's geocoder (a Play services provider on a device): the address of a point is that point. */
  @Implements(Geocoder.class)
  public static class ShadowGeocoder {
    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
      Address address = new Address(Locale.GERMANY);
      address.setLatitude(latitude);
      address.setLongitude(longitude);
      return Collections.singletonList(address);
    }
  }

  /** The device stands at the given place, and the user let the program use it. */
  public static void deviceAt(double latitude, double longitude) {
    Location location = new Location(LocationManager.GPS_PROVIDER);
    location.setLatitude(latitude);
    location.setLongitude(longitude);
    location.setTime(System.currentTimeMillis());
    shadowOf(locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
  }

  private static LocationManager locationManager() {
    return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
  }
}
