/*
 * An error code with its message, sent to error listeners and carried by
 * BackgroundGeolocationException rejections.
 */
package com.jalderix.nitro.nitrobackgroundgeolocation

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

@DoNotStrip
@Keep
data class BackgroundGeolocationError
  @DoNotStrip
  @Keep
  constructor(
    @DoNotStrip
    @Keep
    val code: Double,
    @DoNotStrip
    @Keep
    val message: String
  )
