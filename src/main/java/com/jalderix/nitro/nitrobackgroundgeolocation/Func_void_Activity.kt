/*
 * A callback interface that takes one Activity and returns nothing.
 */
package com.jalderix.nitro.nitrobackgroundgeolocation

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

@DoNotStrip
@Keep
interface Func_void_Activity: (Activity) -> Unit
