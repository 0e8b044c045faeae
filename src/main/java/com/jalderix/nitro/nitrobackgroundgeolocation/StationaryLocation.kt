/*
 * Carries one stationary location's provider, timestamp, coordinates, accuracy, motion and
 * mock-location flags plus a radius as an immutable value. Native code creates it through fromCpp,
 * which forwards its fourteen arguments unchanged into the constructor. Equality and hashing cover
 * the same fourteen fields, so equal instances always share a hash code.
 */
package com.jalderix.nitro.nitrobackgroundgeolocation

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip
import java.util.Objects

/** Represents a stationary location together with its radius. */
data class StationaryLocation(
  val id: Double,
  val provider: String,
  val locationProvider: Double,
  val time: Double,
  val latitude: Double,
  val longitude: Double,
  val accuracy: Double,
  val speed: Double,
  val altitude: Double,
  val altitudeAccuracy: Double,
  val bearing: Double,
  val isFromMockProvider: Boolean,
  val mockLocationsEnabled: Boolean,
  val radius: Double
) {
  /**
   * Checks the fields in declaration order and stops at the first mismatch; the Double fields are
   * compared boxed, so NaN equals NaN while 0.0 and -0.0 count as different.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is StationaryLocation) return false
    return Objects.deepEquals(id, other.id) &&
      Objects.deepEquals(provider, other.provider) &&
      Objects.deepEquals(locationProvider, other.locationProvider) &&
      Objects.deepEquals(time, other.time) &&
      Objects.deepEquals(latitude, other.latitude) &&
      Objects.deepEquals(longitude, other.longitude) &&
      Objects.deepEquals(accuracy, other.accuracy) &&
      Objects.deepEquals(speed, other.speed) &&
      Objects.deepEquals(altitude, other.altitude) &&
      Objects.deepEquals(altitudeAccuracy, other.altitudeAccuracy) &&
      Objects.deepEquals(bearing, other.bearing) &&
      Objects.deepEquals(isFromMockProvider, other.isFromMockProvider) &&
      Objects.deepEquals(mockLocationsEnabled, other.mockLocationsEnabled) &&
      Objects.deepEquals(radius, other.radius)
  }

  /**
   * Boxing every field into one array gives a hash that agrees with equals, including keeping 0.0
   * and -0.0 apart as equals does.
   */
  override fun hashCode(): Int {
    return arrayOf<Any?>(id, provider, locationProvider, time, latitude, longitude, accuracy, speed,
      altitude, altitudeAccuracy, bearing, isFromMockProvider, mockLocationsEnabled, radius).contentDeepHashCode()
  }

  companion object {
    /**
     * Constructor called from C++
     */
    @DoNotStrip
    @Keep
    @JvmStatic
    private fun fromCpp(
      id: Double,
      provider: String,
      locationProvider: Double,
      time: Double,
      latitude: Double,
      longitude: Double,
      accuracy: Double,
      speed: Double,
      altitude: Double,
      altitudeAccuracy: Double,
      bearing: Double,
      isFromMockProvider: Boolean,
      mockLocationsEnabled: Boolean,
      radius: Double
    ): StationaryLocation {
      // Arguments pass through in the primary constructor's order, so the caller must supply them
      // in exactly this sequence with radius last; a swapped pair of Doubles would still compile.
      return StationaryLocation(id, provider, locationProvider, time, latitude, longitude, accuracy, speed,
        altitude, altitudeAccuracy, bearing, isFromMockProvider, mockLocationsEnabled, radius)
    }
  }
}
