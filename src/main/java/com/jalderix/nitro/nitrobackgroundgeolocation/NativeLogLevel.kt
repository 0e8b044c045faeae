/*
 * Ranks log severities from 0 to 4, and getLogEntries receives one of them as minLevel.
 */
package com.jalderix.nitro.nitrobackgroundgeolocation

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

@DoNotStrip
@Keep
enum class NativeLogLevel(@DoNotStrip val value: Int) {
  /**
   * The values rise with severity, from TRACEVALUE at 0 up to ERRORVALUE at 4.
   */
  TRACEVALUE(0),
  DEBUGVALUE(1),
  INFOVALUE(2),
  WARNVALUE(3),
  ERRORVALUE(4);

  companion object
}
