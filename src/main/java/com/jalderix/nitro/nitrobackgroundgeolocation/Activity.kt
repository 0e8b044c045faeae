/*
 * A detected motion type with its confidence, which LocationService sends to activity listeners.
 */
package com.jalderix.nitro.nitrobackgroundgeolocation

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

@DoNotStrip
@Keep
data class Activity
  @DoNotStrip
  @Keep
  constructor(
    @DoNotStrip
    @Keep
    val type: String,
    @DoNotStrip
    @Keep
    val confidence: Double
  )
