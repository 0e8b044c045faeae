/*
 * Holds one location fix with all numbers as Double, and native code builds instances through the
 * static fromCpp factory. Such values are returned by getCurrentLocation, getLocations and the
 * other location queries, and are passed to onLocation callbacks.
 */
package com.jalderix.nitro.nitrobackgroundgeolocation

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

@DoNotStrip
@Keep
data class Location
  /**
   * The order of these parameters must match fromCpp, because fromCpp passes its arguments by
   * position.
   */
  @DoNotStrip
  @Keep
  constructor(
    @DoNotStrip
    @Keep
    val id: Double,
    @DoNotStrip
    @Keep
    val provider: String,
    @DoNotStrip
    @Keep
    val locationProvider: Double,
    @DoNotStrip
    @Keep
    val time: Double,
    @DoNotStrip
    @Keep
    val latitude: Double,
    @DoNotStrip
    @Keep
    val longitude: Double,
    @DoNotStrip
    @Keep
    val accuracy: Double,
    @DoNotStrip
    @Keep
    val speed: Double,
    @DoNotStrip
    @Keep
    val altitude: Double,
    @DoNotStrip
    @Keep
    val altitudeAccuracy: Double,
    @DoNotStrip
    @Keep
    val bearing: Double,
    @DoNotStrip
    @Keep
    val isFromMockProvider: Boolean,
    @DoNotStrip
    @Keep
    val mockLocationsEnabled: Boolean
  ) {
  // The companion is private, so Kotlin code cannot reach fromCpp; @JvmStatic makes it a static
  // method that native code can call.
  @DoNotStrip
  @Keep
  private companion object {
    // Called from C++ to construct instances
    @DoNotStrip
    @Keep
    @JvmStatic
    private fun fromCpp(id: Double, provider: String, locationProvider: Double, time: Double, latitude: Double, longitude: Double, accuracy: Double, speed: Double, altitude: Double, altitudeAccuracy: Double, bearing: Double, isFromMockProvider: Boolean, mockLocationsEnabled: Boolean): Location {
      // locationProvider stays a Double here and is not converted to the LocationProvider enum.
      return Location(id, provider, locationProvider, time, latitude, longitude, accuracy, speed, altitude, altitudeAccuracy, bearing, isFromMockProvider, mockLocationsEnabled)
    }
  }
}
