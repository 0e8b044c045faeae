/*
 * Holds whether the service is running, whether location services are enabled and the
 * authorization state, as an immutable value that native code builds through fromCpp. Equality and
 * hashing read the same three fields, so statuses with matching fields compare equal and hash
 * alike.
 */
package com.jalderix.nitro.nitrobackgroundgeolocation

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip
import java.util.Objects

/** Contains current status and permission information. */
data class ServiceStatus(
  val isRunning: Boolean, val locationServicesEnabled: Boolean, val authorization: AuthorizationStatus
) {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is ServiceStatus) return false
    return Objects.deepEquals(isRunning, other.isRunning) &&
      Objects.deepEquals(locationServicesEnabled, other.locationServicesEnabled) &&
      Objects.deepEquals(authorization, other.authorization)
  }

  override fun hashCode(): Int {
    return arrayOf<Any?>(isRunning, locationServicesEnabled, authorization).contentDeepHashCode()
  }

  companion object {
    /**
     * Constructor called from C++
     */
    @DoNotStrip
    @Keep
    @JvmStatic
    private fun fromCpp(
      isRunning: Boolean,
      locationServicesEnabled: Boolean,
      authorization: AuthorizationStatus
    ): ServiceStatus {
      return ServiceStatus(isRunning, locationServicesEnabled, authorization)
    }
  }
}
