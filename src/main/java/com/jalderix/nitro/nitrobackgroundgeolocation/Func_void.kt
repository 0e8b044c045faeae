package com.jalderix.nitro.nitrobackgroundgeolocation

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

/** Represents the JavaScript callback `() => void`. */
@DoNotStrip
@Keep
interface Func_void: () -> Unit

/** Wraps a Kotlin function as a [Func_void]. */
@DoNotStrip
@Keep
class Func_void_java(private val function: () -> Unit): Func_void {
  override fun invoke() = function()
}
