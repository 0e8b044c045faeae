/*
 * Declares the contract that a Kotlin NitroBackgroundGeolocation implementation must fulfil, and
 * bridges it to its native counterpart. Asynchronous work such as configuring, starting, stopping,
 * querying stored locations and reading logs returns a Promise, while the two settings methods and
 * removeAllListeners return nothing. Each on* method takes a callback and returns a no-argument
 * function. The private *_cxx methods pass the native-side callback objects straight into those
 * methods and wrap the returned function in Func_void_java. createCxxPart ties each instance to a
 * CxxPart, whose external initHybrid supplies the HybridData that links the two sides.
 */
package com.jalderix.nitro.nitrobackgroundgeolocation

import androidx.annotation.Keep
import com.facebook.jni.HybridData
import com.facebook.proguard.annotations.DoNotStrip
import com.jalderix.nitro.core.HybridObject
import com.jalderix.nitro.core.Promise

/**
 * A Kotlin class representing the NitroBackgroundGeolocation HybridObject.
 * Implement this abstract class to create Kotlin-based instances of NitroBackgroundGeolocation.
 */
@Suppress("KotlinJniMissingFunction")
abstract class HybridNitroBackgroundGeolocationSpec: HybridObject() {
  // Default implementation of `HybridObject.toString()`
  override fun toString(): String {
    // Every instance returns this same fixed text, whatever its configuration or running state.
    return "[HybridObject NitroBackgroundGeolocation]"
  }

  // Methods
  @DoNotStrip
  @Keep
  abstract fun configure(options: ConfigureOptions): Promise<Unit>

  /**
   * The annotations stop the shrinker from renaming or removing the method, so native code can
   * still look it up by name.
   */
  @DoNotStrip
  @Keep
  abstract fun getConfig(): Promise<ConfigureOptions>

  @DoNotStrip
  @Keep
  abstract fun start(): Promise<Unit>

  @DoNotStrip
  @Keep
  abstract fun stop(): Promise<Unit>

  @DoNotStrip
  @Keep
  abstract fun getCurrentLocation(options: LocationOptions): Promise<Location>

  @DoNotStrip
  @Keep
  abstract fun getLocations(): Promise<Array<Location>>

  @DoNotStrip
  @Keep
  abstract fun checkStatus(): Promise<ServiceStatus>

  @DoNotStrip
  @Keep
  abstract fun showLocationSettings()

  @DoNotStrip
  @Keep
  abstract fun showAppSettings()

  /**
   * The returned function is the value that onLocation_cxx wraps and hands back across the bridge.
   */
  @DoNotStrip
  @Keep
  abstract fun onLocation(callback: (location: Location) -> Unit): () -> Unit

  @DoNotStrip
  @Keep
  abstract fun onStationary(callback: (stationaryLocation: StationaryLocation) -> Unit): () -> Unit

  @DoNotStrip
  @Keep
  abstract fun onActivity(callback: (activity: Activity) -> Unit): () -> Unit

  @DoNotStrip
  @Keep
  abstract fun onStart(callback: () -> Unit): () -> Unit

  @DoNotStrip
  @Keep
  abstract fun onStop(callback: () -> Unit): () -> Unit

  @DoNotStrip
  @Keep
  abstract fun onError(callback: (error: BackgroundGeolocationError) -> Unit): () -> Unit

  @DoNotStrip
  @Keep
  abstract fun onAuthorization(callback: (status: AuthorizationStatus) -> Unit): () -> Unit

  @DoNotStrip
  @Keep
  abstract fun onForeground(callback: () -> Unit): () -> Unit

  @DoNotStrip
  @Keep
  abstract fun onBackground(callback: () -> Unit): () -> Unit

  @DoNotStrip
  @Keep
  abstract fun onAbortRequested(callback: () -> Unit): () -> Unit

  @DoNotStrip
  @Keep
  abstract fun onHttpAuthorization(callback: () -> Unit): () -> Unit

  @DoNotStrip
  @Keep
  abstract fun getValidLocations(): Promise<Array<Location>>

  @DoNotStrip
  @Keep
  abstract fun getValidLocationsAndDelete(): Promise<Array<Location>>

  /**
   * The id is a Double so that it matches the type of Location.id.
   */
  @DoNotStrip
  @Keep
  abstract fun deleteLocation(locationId: Double): Promise<Unit>

  @DoNotStrip
  @Keep
  abstract fun deleteAllLocations(): Promise<Unit>

  @DoNotStrip
  @Keep
  abstract fun getStationaryLocation(): Promise<StationaryLocation>

  /**
   * Numeric arguments arrive as Double, so implementations convert limit and fromId themselves.
   */
  @DoNotStrip
  @Keep
  abstract fun getLogEntries(limit: Double, fromId: Double, minLevel: NativeLogLevel): Promise<Array<LogEntry>>

  @DoNotStrip
  @Keep
  abstract fun removeAllListeners()

  @DoNotStrip
  @Keep
  abstract fun forceSync(): Promise<Unit>

  /**
   * Nothing in Kotlin calls this method; it adapts the native callback for onLocation and wraps
   * the returned Kotlin function so it can cross back.
   */
  private fun onLocation_cxx(callback: Func_void_Location): Func_void {
    return Func_void_java(onLocation(callback))
  }

  private fun onStationary_cxx(callback: Func_void_StationaryLocation): Func_void {
    return Func_void_java(onStationary(callback))
  }

  private fun onActivity_cxx(callback: Func_void_Activity): Func_void {
    return Func_void_java(onActivity(callback))
  }

  /**
   * No-argument events use Func_void both for the incoming callback and for the returned function.
   */
  private fun onStart_cxx(callback: Func_void): Func_void {
    return Func_void_java(onStart(callback))
  }

  private fun onStop_cxx(callback: Func_void): Func_void {
    return Func_void_java(onStop(callback))
  }

  private fun onError_cxx(callback: Func_void_BackgroundGeolocationError): Func_void {
    return Func_void_java(onError(callback))
  }

  private fun onAuthorization_cxx(callback: Func_void_AuthorizationStatus): Func_void {
    return Func_void_java(onAuthorization(callback))
  }

  private fun onForeground_cxx(callback: Func_void): Func_void {
    return Func_void_java(onForeground(callback))
  }

  private fun onBackground_cxx(callback: Func_void): Func_void {
    return Func_void_java(onBackground(callback))
  }

  private fun onAbortRequested_cxx(callback: Func_void): Func_void {
    return Func_void_java(onAbortRequested(callback))
  }

  private fun onHttpAuthorization_cxx(callback: Func_void): Func_void {
    return Func_void_java(onHttpAuthorization(callback))
  }

  // Hybrid Setup
  override fun createCxxPart(): CxxPart {
    // Binds the native part to this exact instance, so each Kotlin object has its own native
    // counterpart.
    return CxxPart(this)
  }

  @DoNotStrip
  @Keep
  protected open class CxxPart(
    javaPart: HybridNitroBackgroundGeolocationSpec
  ): HybridObject.CxxPart(javaPart) {
    /**
     * This is implemented in native code, and the HybridData it returns holds the native side of
     * the object.
     */
    protected external override fun initHybrid(): HybridData
  }

  companion object {
    protected const val TAG = "HybridNitroBackgroundGeolocationSpec"
  }
}
