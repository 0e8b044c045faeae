/*
 * Lists four accuracy levels, each carrying a fixed integer value.
 */
package com.jalderix.nitro.nitrobackgroundgeolocation

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

@DoNotStrip
@Keep
enum class LocationAccuracy(@DoNotStrip val value: Int) {
  HIGH(0),
  MEDIUM(100),
  LOW(1000),
  PASSIVE(10000);

  companion object
}
