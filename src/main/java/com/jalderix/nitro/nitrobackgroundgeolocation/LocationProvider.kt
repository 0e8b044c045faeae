/*
 * Names three provider modes, numbered 0 to 2.
 */
package com.jalderix.nitro.nitrobackgroundgeolocation

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

@DoNotStrip
@Keep
enum class LocationProvider(@DoNotStrip val value: Int) {
  /**
   * The numbers are fixed integer values that stay the same even if the entries are reordered.
   */
  DISTANCE_FILTER(0),
  ACTIVITY(1),
  RAW(2);

  companion object
}
