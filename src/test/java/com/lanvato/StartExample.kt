/*
 * Runs the app once and prints each step. It launches MainActivity, reads its root view and
 * creates the package. Then, acting as host, it sets the context, grants permission, configures
 * raw tracking with both intervals at zero and starts. Finally it builds the service from the
 * intent start() left, feeds two fixes with an idle after each, and lists what was stored.
 */
package com.lanvato

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.location.LocationManager
import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import com.jalderix.nitro.NitroModules
import com.jalderix.nitro.nitrobackgroundgeolocation.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Starts the app as Android and the JavaScript host would: mvn -B test -Dtest=StartExample */
@RunWith(RobolectricTestRunner::class)
class StartExample {
  @Test
  fun start() {
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    val root = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as TextView
    println("Screen shows the React root view of: ${root.text}")

    NitroBackgroundGeolocationPackage()
    println("NitroBackgroundGeolocationPackage created; library nitrobackgroundgeolocation loaded")

    // The host: the user grants permission, and JavaScript gets the hybrid object from the Nitro runtime.
    val app = activity.application
    NitroModules.applicationContext = app
    shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION)
    val geolocation = HybridNitroBackgroundGeolocation()
    geolocation.onLocation { println("onLocation: $it") }
    val options = ConfigureOptions(null, null, null, null, null, null, null, null, null, null, null, null, null, null, null,
      null, null, null, null, null, null, null, null, null, null, null, null)
    // Both intervals at zero with RAW let each arriving fix be recorded.
    geolocation.configure(options.copy(locationProvider = Variant_NullType_LocationProvider.create(LocationProvider.RAW),
      interval = Variant_NullType_Double.create(0.0), fastestInterval = Variant_NullType_Double.create(0.0)))
    geolocation.start().then { println("start() resolved") }

    // Android creates the service that start() asked for, and delivers two fixes.
    Robolectric.buildService(LocationService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
    // The two fixes lie 0.01° of latitude apart, about 0.01 × 111,250 ≈ 1,112 m.
    for (latitude in listOf(52.0, 52.01)) {
      shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(
        android.location.Location(LocationManager.NETWORK_PROVIDER).also { it.latitude = latitude; it.longitude = 13.0; it.time = System.currentTimeMillis() })
      // Idling delivers each fix before the next one is simulated.
      shadowOf(Looper.getMainLooper()).idle()
    }
    geolocation.getLocations().then { println("getLocations(): ${it.toList()}") }
  }
}
