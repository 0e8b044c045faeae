/*
 * Holds the options passed to getCurrentLocation, and native code builds it through fromCpp.
 */
package com.jalderix.nitro.nitrobackgroundgeolocation

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

@DoNotStrip
@Keep
data class LocationOptions
  /**
   * Every field is nullable, so an implementation must handle each one being absent.
   */
  @DoNotStrip
  @Keep
  constructor(
    @DoNotStrip
    @Keep
    val timeout: Double?,
    @DoNotStrip
    @Keep
    val maximumAge: Double?,
    @DoNotStrip
    @Keep
    val enableHighAccuracy: Boolean?
  ) {
  @DoNotStrip
  @Keep
  private companion object {
    // Called from C++ to construct instances
    @DoNotStrip
    @Keep
    @JvmStatic
    private fun fromCpp(timeout: Double?, maximumAge: Double?, enableHighAccuracy: Boolean?): LocationOptions {
      // Nulls pass through unchanged and no defaults are filled in here.
      return LocationOptions(timeout, maximumAge, enableHighAccuracy)
    }
  }
}
