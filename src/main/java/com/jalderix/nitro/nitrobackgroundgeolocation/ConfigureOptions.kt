/*
 * Holds one set of configuration options as 27 nullable fields, each typed as a Variant_NullType_*
 * wrapper. Native code builds instances through the private companion factory rather than through
 * the constructor. Equality and hashing are written out by hand, field by field, and use the same
 * field list in the same order. Adding, removing or reordering a field means changing the
 * constructor, equals, hashCode and the factory together.
 */
package com.jalderix.nitro.nitrobackgroundgeolocation

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip
import java.util.Objects

/**
 * Both annotations tell shrinking tools to keep this class and its members under their declared
 * names, so native code can still find them after a release build is shrunk.
 */
@DoNotStrip
@Keep
data class ConfigureOptions(
  val locationProvider: Variant_NullType_LocationProvider?,
  val desiredAccuracy: Variant_NullType_LocationAccuracy?,
  val stationaryRadius: Variant_NullType_Double?,
  val debug: Variant_NullType_Boolean?,
  val distanceFilter: Variant_NullType_Double?,
  val stopOnTerminate: Variant_NullType_Boolean?,
  val startOnBoot: Variant_NullType_Boolean?,
  val interval: Variant_NullType_Double?,
  val fastestInterval: Variant_NullType_Double?,
  val activitiesInterval: Variant_NullType_Double?,
  val stopOnStillActivity: Variant_NullType_Boolean?,
  val notificationsEnabled: Variant_NullType_Boolean?,
  val startForeground: Variant_NullType_Boolean?,
  val notificationTitle: Variant_NullType_String?,
  val notificationText: Variant_NullType_String?,
  val notificationIconColor: Variant_NullType_String?,
  val notificationIconLarge: Variant_NullType_String?,
  val notificationIconSmall: Variant_NullType_String?,
  val activityType: Variant_NullType_String?,
  val pauseLocationUpdates: Variant_NullType_Boolean?,
  val saveBatteryOnBackground: Variant_NullType_Boolean?,
  val url: Variant_NullType_String?,
  val syncUrl: Variant_NullType_String?,
  val syncThreshold: Variant_NullType_Double?,
  val httpHeaders: Variant_NullType_Map_String__String_?,
  val maxLocations: Variant_NullType_Double?,
  val postTemplate: Variant_NullType_AnyMap?
) {
  override fun equals(other: Any?): Boolean {
    // An instance compared with itself returns true at once, without checking any of the fields.
    if (this === other) return true
    // The data class is final, so this type check lets only other ConfigureOptions instances
    // through; a null argument also fails here.
    if (other !is ConfigureOptions) return false
    // None of the fields is an array, so each deepEquals call here works as a null-safe equals.
    // Two nulls match and a null against a non-null does not. The chain stops at the first field
    // that differs.
    return Objects.deepEquals(locationProvider, other.locationProvider) &&
      Objects.deepEquals(desiredAccuracy, other.desiredAccuracy) &&
      Objects.deepEquals(stationaryRadius, other.stationaryRadius) &&
      Objects.deepEquals(debug, other.debug) &&
      Objects.deepEquals(distanceFilter, other.distanceFilter) &&
      Objects.deepEquals(stopOnTerminate, other.stopOnTerminate) &&
      Objects.deepEquals(startOnBoot, other.startOnBoot) &&
      Objects.deepEquals(interval, other.interval) &&
      Objects.deepEquals(fastestInterval, other.fastestInterval) &&
      Objects.deepEquals(activitiesInterval, other.activitiesInterval) &&
      Objects.deepEquals(stopOnStillActivity, other.stopOnStillActivity) &&
      Objects.deepEquals(notificationsEnabled, other.notificationsEnabled) &&
      Objects.deepEquals(startForeground, other.startForeground) &&
      Objects.deepEquals(notificationTitle, other.notificationTitle) &&
      Objects.deepEquals(notificationText, other.notificationText) &&
      Objects.deepEquals(notificationIconColor, other.notificationIconColor) &&
      Objects.deepEquals(notificationIconLarge, other.notificationIconLarge) &&
      Objects.deepEquals(notificationIconSmall, other.notificationIconSmall) &&
      Objects.deepEquals(activityType, other.activityType) &&
      Objects.deepEquals(pauseLocationUpdates, other.pauseLocationUpdates) &&
      Objects.deepEquals(saveBatteryOnBackground, other.saveBatteryOnBackground) &&
      Objects.deepEquals(url, other.url) &&
      Objects.deepEquals(syncUrl, other.syncUrl) &&
      Objects.deepEquals(syncThreshold, other.syncThreshold) &&
      Objects.deepEquals(httpHeaders, other.httpHeaders) &&
      Objects.deepEquals(maxLocations, other.maxLocations) &&
      Objects.deepEquals(postTemplate, other.postTemplate)
  }

  /**
   * This must stay consistent with equals, so it must cover exactly the same fields that equals
   * compares.
   */
  override fun hashCode(): Int {
    // contentDeepHashCode folds the element hashes together as 31 times the running result plus
    // the next element's hash, with null counting as 0. Because of this, the position of a field
    // in this array affects the final hash.
    return arrayOf<Any?>(locationProvider, desiredAccuracy, stationaryRadius, debug, distanceFilter, stopOnTerminate, startOnBoot, interval, fastestInterval, activitiesInterval, stopOnStillActivity, notificationsEnabled, startForeground, notificationTitle, notificationText, notificationIconColor, notificationIconLarge, notificationIconSmall, activityType, pauseLocationUpdates, saveBatteryOnBackground, url, syncUrl, syncThreshold, httpHeaders, maxLocations, postTemplate).contentDeepHashCode()
  }

  companion object {
    // Factory invoked from the native side
    @DoNotStrip
    @Keep
    @JvmStatic
    private fun fromCpp(locationProvider: Variant_NullType_LocationProvider?, desiredAccuracy: Variant_NullType_LocationAccuracy?, stationaryRadius: Variant_NullType_Double?, debug: Variant_NullType_Boolean?, distanceFilter: Variant_NullType_Double?, stopOnTerminate: Variant_NullType_Boolean?, startOnBoot: Variant_NullType_Boolean?, interval: Variant_NullType_Double?, fastestInterval: Variant_NullType_Double?, activitiesInterval: Variant_NullType_Double?, stopOnStillActivity: Variant_NullType_Boolean?, notificationsEnabled: Variant_NullType_Boolean?, startForeground: Variant_NullType_Boolean?, notificationTitle: Variant_NullType_String?, notificationText: Variant_NullType_String?, notificationIconColor: Variant_NullType_String?, notificationIconLarge: Variant_NullType_String?, notificationIconSmall: Variant_NullType_String?, activityType: Variant_NullType_String?, pauseLocationUpdates: Variant_NullType_Boolean?, saveBatteryOnBackground: Variant_NullType_Boolean?, url: Variant_NullType_String?, syncUrl: Variant_NullType_String?, syncThreshold: Variant_NullType_Double?, httpHeaders: Variant_NullType_Map_String__String_?, maxLocations: Variant_NullType_Double?, postTemplate: Variant_NullType_AnyMap?): ConfigureOptions {
      // Arguments are passed by position. Swapping two parameters of the same type, such as
      // interval and fastestInterval, would still compile but would store each value in the wrong
      // field.
      return ConfigureOptions(locationProvider, desiredAccuracy, stationaryRadius, debug, distanceFilter, stopOnTerminate, startOnBoot, interval, fastestInterval, activitiesInterval, stopOnStillActivity, notificationsEnabled, startForeground, notificationTitle, notificationText, notificationIconColor, notificationIconLarge, notificationIconSmall, activityType, pauseLocationUpdates, saveBatteryOnBackground, url, syncUrl, syncThreshold, httpHeaders, maxLocations, postTemplate)
    }
  }
}
