package com.jalderix.nitro.nitrobackgroundgeolocation

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

/**
 * Represents the JavaScript callback `(error: BackgroundGeolocationError) => void`.
 */
@DoNotStrip
@Keep
interface Func_void_BackgroundGeolocationError: (BackgroundGeolocationError) -> Unit
