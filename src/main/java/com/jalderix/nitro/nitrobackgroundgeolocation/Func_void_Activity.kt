package com.jalderix.nitro.nitrobackgroundgeolocation

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

/**
 * Represents the JavaScript callback `(activity: Activity) => void`.
 */
@DoNotStrip
@Keep
interface Func_void_Activity: (Activity) -> Unit
