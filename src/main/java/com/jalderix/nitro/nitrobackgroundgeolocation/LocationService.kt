/*
 * Runs as an Android service that holds one LocationManager request while alive. It filters each
 * fix through a fastestInterval throttle, then the stationary check, then the rule of the
 * configured LocationProvider. A recorded fix goes to Store, to location listeners and to
 * Uploader. A stationary fix is saved through Config and sent to stationary listeners. The static
 * running field lets hybrid objects see that tracking is on.
 */
package com.jalderix.nitro.nitrobackgroundgeolocation

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Icon
import android.location.LocationListener
import android.location.LocationManager
import android.os.IBinder
import android.os.Looper

/** Tracks the device with LocationManager, records the fixes that pass the provider's rule, and holds the notification. */
class LocationService : Service(), LocationListener {
  private lateinit var store: Store
  private lateinit var locationManager: LocationManager
  /**
   * This filter state is kept only in memory, so it starts empty whenever the service is created
   * again.
   */
  private var lastAccepted: android.location.Location? = null
  private var lastRecorded: android.location.Location? = null
  /**
   * The anchor while stationary; null while moving.
   */
  private var stationary: android.location.Location? = null
  private var lastActivity: android.location.Location? = null

  override fun onBind(intent: Intent?): IBinder? = null

  override fun onCreate() {
    super.onCreate()
    store = Store(this)
    locationManager = getSystemService(LocationManager::class.java)!!
    // Published here for hybrid objects and cleared in onDestroy.
    running = this
    requestUpdates()
    Events.start.emit(Unit)
  }

  override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
    val config = Config(this)
    // Uses notification id 1; unless both flags are set, the service runs without a notification.
    if (config.flag("startForeground") && config.flag("notificationsEnabled")) startForeground(1, notification(config))
    // START_STICKY asks the system to recreate the service after it is killed, which runs onCreate
    // again.
    return START_STICKY
  }

  override fun onTaskRemoved(rootIntent: Intent?) {
    if (Config(this).flag("stopOnTerminate")) stopSelf()
  }

  override fun onDestroy() {
    locationManager.removeUpdates(this)
    running = null
    Events.stop.emit(Unit)
    super.onDestroy()
  }

  /** Requests updates every interval ms from the provider that desiredAccuracy chooses. */
  fun requestUpdates() {
    val config = Config(this)
    val provider = when (config.desiredAccuracy) {
      LocationAccuracy.HIGH -> LocationManager.GPS_PROVIDER
      LocationAccuracy.MEDIUM, LocationAccuracy.LOW -> LocationManager.NETWORK_PROVIDER
      LocationAccuracy.PASSIVE -> LocationManager.PASSIVE_PROVIDER
    }
    // Dropping the previous request first makes a call from configure replace it instead of adding
    // a second one.
    locationManager.removeUpdates(this)
    // minDistance is 0 because onLocationChanged judges distance itself; interval is the minimum
    // time in ms.
    locationManager.requestLocationUpdates(provider, config.number("interval")!!.toLong(), 0f, this, Looper.getMainLooper())
  }

  override fun onLocationChanged(fix: android.location.Location) {
    val config = Config(this)
    // With fastestInterval 120000, a fix arriving 60000 ms after the last accepted one is dropped
    // and does not move lastAccepted.
    if (lastAccepted?.let { fix.time - it.time < config.number("fastestInterval")!! } == true) return
    lastAccepted = fix
    val radius = config.number("stationaryRadius")!!
    // Leaving the radius ends the stationary state: with radius 50, a fix 80 m from the anchor
    // clears it.
    if (stationary?.let { fix.distanceTo(it) > radius } == true) stationary = null
    when (config.locationProvider) {
      LocationProvider.RAW -> record(config, fix)
      LocationProvider.DISTANCE_FILTER -> {
        val distance = lastRecorded?.let { fix.distanceTo(it) }
        when {
          // While stationary, this provider records nothing.
          stationary != null -> return
          // The first fix is always recorded; with distanceFilter 500, so is a fix 620 m from the
          // last recorded one.
          distance == null || distance >= config.number("distanceFilter")!! -> record(config, fix)
          // With radius 50 and distanceFilter 500, a fix 30 m away becomes the anchor, and one 200
          // m away does nothing, so distance keeps counting from the last recorded fix.
          distance <= radius -> becomeStationary(config, fix)
        }
      }
      LocationProvider.ACTIVITY -> {
        detectActivity(config, fix)
        // Detection runs first, so a STILL result can stop this very fix from being recorded.
        if (stationary == null) record(config, fix)
      }
    }
  }

  /** At most once per activitiesInterval, the fix's speed gives an Activity. */
  private fun detectActivity(config: Config, fix: android.location.Location) {
    if (lastActivity?.let { fix.time - it.time < config.number("activitiesInterval")!! } == true) return
    lastActivity = fix
    val type = when {
      // Speed is in m/s, so 2.0 gives ON_FOOT and 10.0 gives IN_VEHICLE.
      fix.speed < 0.5 -> "STILL"
      fix.speed < 3 -> "ON_FOOT"
      fix.speed < 8 -> "ON_BICYCLE"
      else -> "IN_VEHICLE"
    }
    // Confidence falls as speed accuracy grows: 1 m/s gives 50, 3 m/s gives 25, and no accuracy
    // gives 100.
    Events.activity.emit(Activity(type, if (fix.hasSpeedAccuracy()) 100 / (1 + fix.speedAccuracyMetersPerSecond.toDouble()) else 100.0))
    if (type == "STILL" && config.flag("stopOnStillActivity") && stationary == null) becomeStationary(config, fix)
  }

  private fun becomeStationary(config: Config, fix: android.location.Location) {
    stationary = fix
    val location = locationOf(fix, this)
    val radius = config.number("stationaryRadius")!!
    // Saved so that getStationaryLocation can read it from preferences.
    config.saveStationary(location, radius)
    store.log(NativeLogLevel.INFOVALUE, "Stationary at ${fix.latitude}, ${fix.longitude}")
    Events.stationary.emit(location.stationary(radius))
  }

  private fun record(config: Config, fix: android.location.Location) {
    lastRecorded = fix
    // The stored copy carries the database id, and rows older than the newest maxLocations are
    // deleted.
    val location = store.insert(locationOf(fix, this), config.number("maxLocations")!!.toInt())
    store.log(NativeLogLevel.DEBUGVALUE, "Recorded $location")
    Events.location.emit(location)
    Uploader.recorded(store, location)
  }

  private fun notification(config: Config): Notification {
    val title = config.text("notificationTitle")
    getSystemService(NotificationManager::class.java)!!
      .createNotificationChannel(NotificationChannel(CHANNEL, title, NotificationManager.IMPORTANCE_LOW))
    // getIdentifier gives 0 for an unknown name, which counts as no drawable.
    fun drawable(key: String) = config.text(key)?.let { resources.getIdentifier(it, "drawable", packageName) }?.takeIf { it != 0 }
    return Notification.Builder(this, CHANNEL)
      .setContentTitle(title)
      .setContentText(config.text("notificationText"))
      .setSmallIcon(drawable("notificationIconSmall") ?: applicationInfo.icon.takeIf { it != 0 } ?: android.R.drawable.ic_menu_mylocation)
      .apply {
        // Color.parseColor throws on a string it cannot parse.
        config.text("notificationIconColor")?.let { setColor(Color.parseColor(it)) }
        drawable("notificationIconLarge")?.let { setLargeIcon(Icon.createWithResource(this@LocationService, it)) }
      }
      .build()
  }

  companion object {
    private const val CHANNEL = "NitroBackgroundGeolocation"

    /** The running service, or null while tracking is off. */
    @Volatile
    internal var running: LocationService? = null
      private set

    /** Starts tracking, as a foreground service when startForeground is set. */
    internal fun start(context: Context) {
      val intent = Intent(context, LocationService::class.java)
      // Android requires a service started this way to call startForeground soon after, which
      // onStartCommand does when notificationsEnabled is also set.
      if (Config(context).flag("startForeground")) context.startForegroundService(intent) else context.startService(intent)
    }
  }
}

/** Starts tracking when the device has booted and startOnBoot is set. */
class BootReceiver : BroadcastReceiver() {
  override fun onReceive(context: Context, intent: Intent) {
    if (intent.action == Intent.ACTION_BOOT_COMPLETED && Config(context).flag("startOnBoot")) LocationService.start(context)
  }
}
