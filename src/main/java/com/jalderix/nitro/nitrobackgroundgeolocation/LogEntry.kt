/*
 * Holds one log record as returned by getLogEntries, and native code constructs it through
 * fromCpp.
 */
package com.jalderix.nitro.nitrobackgroundgeolocation

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

@DoNotStrip
@Keep
data class LogEntry
  /**
   * level is plain text and not the NativeLogLevel enum, so it is never checked against that
   * enum's values.
   */
  @DoNotStrip
  @Keep
  constructor(
    @DoNotStrip
    @Keep
    val id: Double,
    @DoNotStrip
    @Keep
    val timestamp: Double,
    @DoNotStrip
    @Keep
    val level: String,
    @DoNotStrip
    @Keep
    val message: String,
    @DoNotStrip
    @Keep
    val stackTrace: String
  ) {
  @DoNotStrip
  @Keep
  private companion object {
    // Called from C++ to construct instances
    @DoNotStrip
    @Keep
    @JvmStatic
    private fun fromCpp(id: Double, timestamp: Double, level: String, message: String, stackTrace: String): LogEntry {
      // The arguments are passed by position, so their order must match the constructor's order.
      return LogEntry(id, timestamp, level, message, stackTrace)
    }
  }
}
