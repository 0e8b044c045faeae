/*
 * Answers each JavaScript call on the hybrid object. Most calls run inside promise, which settles
 * before returning and logs any exception to Store, while getCurrentLocation and forceSync settle
 * later. Settings go through a fresh Config on each call. Tracking is switched by starting or
 * stopping LocationService, and its running instance shows whether tracking is on. Listener
 * methods register on the shared Events object and hand back its remover.
 */
package com.jalderix.nitro.nitrobackgroundgeolocation

import android.app.Application
import android.content.Intent
import android.location.LocationListener
import android.location.LocationManager
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import com.jalderix.nitro.NitroModules
import com.jalderix.nitro.core.Promise

/** A rejection that carries the module's error code. */
class BackgroundGeolocationException(val error: BackgroundGeolocationError) : Exception(error.message)

/** The hybrid object that the Nitro runtime creates for JavaScript. Tracking runs in LocationService. */
class HybridNitroBackgroundGeolocation : HybridNitroBackgroundGeolocationSpec() {
  /**
   * Throws at construction when Nitro has no application context yet.
   */
  private val context = NitroModules.applicationContext!!.applicationContext
  private val store = Store(context)
  private val locationManager = context.getSystemService(LocationManager::class.java)!!

  init {
    // Events needs the Application to register lifecycle callbacks.
    Events.watch(context as Application)
  }

  override fun configure(options: ConfigureOptions): Promise<Unit> = promise {
    Config(context).merge(options)
    store.log(NativeLogLevel.INFOVALUE, "Configured with $options")
    // A running service re-requests updates with the new interval and accuracy; a stopped one
    // reads the configuration when it next starts.
    LocationService.running?.requestUpdates()
  }

  override fun getConfig() = promise { Config(context).options() }

  override fun start(): Promise<Unit> = promise {
    // Authorization and error listeners both hear the denial before the promise rejects.
    if (authorizationOf(context) == AuthorizationStatus.NOT_AUTHORIZED) {
      Events.authorization.emit(AuthorizationStatus.NOT_AUTHORIZED)
      Events.error.emit(PERMISSION_DENIED)
      throw BackgroundGeolocationException(PERMISSION_DENIED)
    }
    // A second start while tracking only logs again.
    if (LocationService.running == null) LocationService.start(context)
    store.log(NativeLogLevel.INFOVALUE, "Tracking started")
  }

  override fun stop(): Promise<Unit> = promise {
    // Stopping runs the service's onDestroy, which drops updates, clears running and emits stop;
    // with no service running, this only logs.
    context.stopService(Intent(context, LocationService::class.java))
    store.log(NativeLogLevel.INFOVALUE, "Tracking stopped")
  }

  /** The provider's last known fix when it is recent enough, otherwise the next fresh one. The fix is not stored. */
  override fun getCurrentLocation(options: LocationOptions): Promise<Location> {
    val promise = Promise<Location>()
    // This rejection bypasses promise, so it leaves no log entry.
    if (authorizationOf(context) == AuthorizationStatus.NOT_AUTHORIZED) {
      return promise.apply { reject(BackgroundGeolocationException(PERMISSION_DENIED)) }
    }
    val provider = if (options.enableHighAccuracy == true) LocationManager.GPS_PROVIDER else LocationManager.NETWORK_PROVIDER
    val last = locationManager.getLastKnownLocation(provider)
    // maximumAge is in ms, and without it the fix's age must be zero or less. With maximumAge
    // 5000, a fix 3000 ms old resolves at once, while one 6000 ms old waits for a new fix.
    if (last != null && System.currentTimeMillis() - last.time <= (options.maximumAge ?: 0.0)) {
      return promise.apply { resolve(locationOf(last, context)) }
    }
    // The handler carries only the timeout, so removing all its callbacks cancels it.
    val timeout = Handler(Looper.getMainLooper())
    val listener = object : LocationListener {
      override fun onLocationChanged(fix: android.location.Location) {
        // The first fix unsubscribes and cancels the timeout, so only one fix settles the promise.
        locationManager.removeUpdates(this)
        timeout.removeCallbacksAndMessages(null)
        promise.resolve(locationOf(fix, context))
      }
    }
    locationManager.requestLocationUpdates(provider, 0L, 0f, listener, Looper.getMainLooper())
    // Without a timeout, the promise waits until a fix arrives; with one, the timeout stops the
    // request and rejects with code 3.
    options.timeout?.let {
      timeout.postDelayed({
        locationManager.removeUpdates(listener)
        promise.reject(BackgroundGeolocationException(BackgroundGeolocationError(3.0, "No location within $it ms")))
      }, it.toLong())
    }
    return promise
  }

  override fun getLocations() = promise { store.locations().toTypedArray() }

  override fun checkStatus() = promise {
    // Reports whether the service is running, the device's location switch, and the permission
    // status.
    ServiceStatus(LocationService.running != null, locationManager.isLocationEnabled, authorizationOf(context))
  }

  override fun showLocationSettings() = open(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))

  override fun showAppSettings() =
    open(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null)))

  override fun onLocation(callback: (location: Location) -> Unit) = Events.location.add(callback)

  override fun onStationary(callback: (stationaryLocation: StationaryLocation) -> Unit) = Events.stationary.add(callback)

  override fun onActivity(callback: (activity: Activity) -> Unit) = Events.activity.add(callback)

  /**
   * The stored entry is the wrapper, not callback itself, so only the returned remover can
   * unsubscribe it.
   */
  override fun onStart(callback: () -> Unit) = Events.start.add { callback() }

  override fun onStop(callback: () -> Unit) = Events.stop.add { callback() }

  override fun onError(callback: (error: BackgroundGeolocationError) -> Unit) = Events.error.add(callback)

  override fun onAuthorization(callback: (status: AuthorizationStatus) -> Unit) = Events.authorization.add(callback)

  override fun onForeground(callback: () -> Unit) = Events.foreground.add { callback() }

  override fun onBackground(callback: () -> Unit) = Events.background.add { callback() }

  override fun onAbortRequested(callback: () -> Unit) = Events.abortRequested.add { callback() }

  override fun onHttpAuthorization(callback: () -> Unit) = Events.httpAuthorization.add { callback() }

  /**
   * Valid fixes are those that no upload has yet marked delivered.
   */
  override fun getValidLocations() = promise { store.locations(true).toTypedArray() }

  override fun getValidLocationsAndDelete() = promise {
    // Deletes exactly the ids it returns, so a fix stored between the read and the delete
    // survives.
    store.locations(true).also { valid -> store.delete(valid.map { it.id }) }.toTypedArray()
  }

  override fun deleteLocation(locationId: Double): Promise<Unit> = promise { store.delete(listOf(locationId)) }

  override fun deleteAllLocations(): Promise<Unit> = promise { store.deleteAll() }

  /**
   * Before any stationary location is saved, this rejects and logs an error entry.
   */
  override fun getStationaryLocation() = promise { Config(context).stationary ?: throw IllegalStateException("No stationary location yet") }

  override fun getLogEntries(limit: Double, fromId: Double, minLevel: NativeLogLevel) =
    promise { store.logs(limit, fromId, minLevel).toTypedArray() }

  /**
   * Clears every listener in the process, including those of other hybrid objects, because they
   * all share Events.
   */
  override fun removeAllListeners() = Events.clear()

  /**
   * Settles on the uploader's thread after the sync finishes or fails.
   */
  override fun forceSync() = Promise<Unit>().also { Uploader.forceSync(store, it) }

  private fun open(intent: Intent) = context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))

  /** Resolves with the block's result, or logs its error and rejects with it. */
  private fun <T> promise(block: () -> T) = Promise<T>().apply {
    try {
      resolve(block())
    } catch (e: Exception) {
      store.log(NativeLogLevel.ERRORVALUE, e.message ?: e.toString(), e)
      reject(e)
    }
  }

  private companion object {
    /**
     * Code 1 marks missing permission; the getCurrentLocation timeout uses code 3.
     */
    val PERMISSION_DENIED = BackgroundGeolocationError(1.0, "Location permission is not granted")
  }
}
