/*
 * The permission levels that authorizationOf derives, each tied to a fixed integer value.
 */
package com.jalderix.nitro.nitrobackgroundgeolocation

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

@DoNotStrip
@Keep
enum class AuthorizationStatus(@DoNotStrip val value: Int) {
  NOT_AUTHORIZED(0),
  AUTHORIZED(1),
  AUTHORIZED_FOREGROUND(2);

  companion object
}
