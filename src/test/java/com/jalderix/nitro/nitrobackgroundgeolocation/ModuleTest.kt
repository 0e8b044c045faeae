/*
 * Drives HybridNitroBackgroundGeolocation under Robolectric the way JavaScript and Android would.
 * Each test configures the module, grants permissions through the shadow application, builds
 * LocationService from the intent start() sends, and feeds simulated fixes through the shadow
 * LocationManager. Promises settle only when await idles the main looper, so results are read
 * after await or an explicit idle. Fixes are placed in metres north of 52°N 13°E and read back by
 * rounding. A local HTTP server answers posts with chosen status codes.
 */
package com.jalderix.nitro.nitrobackgroundgeolocation

import android.Manifest.permission.*
import android.app.Notification
import android.content.Intent
import android.location.LocationManager
import android.location.LocationManager.GPS_PROVIDER
import android.location.LocationManager.NETWORK_PROVIDER
import android.os.Looper
import android.provider.Settings
import com.jalderix.nitro.NitroModules
import com.jalderix.nitro.core.*
import com.jalderix.nitro.nitrobackgroundgeolocation.AuthorizationStatus.*
import com.lanvato.MainActivity
import com.sun.net.httpserver.*
import java.net.InetSocketAddress
import java.time.Duration
import java.util.concurrent.*
import java.util.concurrent.TimeUnit.SECONDS
import org.json.*
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

/** Drives the module as JavaScript and Android would. */
@RunWith(RobolectricTestRunner::class)
class ModuleTest {
  private val app = RuntimeEnvironment.getApplication()
  private val shadowApp = shadowOf(app)
  private val locationManager = shadowOf(app.getSystemService(LocationManager::class.java))
  private lateinit var module: HybridNitroBackgroundGeolocation
  /**
   * Holds the service built by track(), so tearDown and stopService can destroy it; it is null
   * while none runs.
   */
  private var service: ServiceController<LocationService>? = null
  /**
   * Starts one hour in the past and moves forward by each fix's dt, so fixes carry rising times
   * that are already about an hour old when getCurrentLocation checks their age.
   */
  private var time = System.currentTimeMillis() - 3_600_000
  /**
   * Collects the payloads of whatever listeners a test adds, in firing order, so one list checks
   * both content and order.
   */
  private val events = mutableListOf<Any>()
  private val recorded = mutableListOf<Location>()

  @Before
  fun setUp() {
    // Set before the module is created, as the host does before JavaScript gets the object.
    NitroModules.applicationContext = app
    module = HybridNitroBackgroundGeolocation()
    module.onLocation { recorded += it }
  }

  @After
  fun tearDown() {
    // Destroys a service a test left running; stopService nulls the field, so the service is not
    // destroyed twice.
    service?.destroy()
    module.removeAllListeners()
  }

  /**
   * Null Kotlin fields leave a setting unchanged, while a JavaScript null (First) restores its
   * default. distanceFilter goes to 10 and then, after First, back to the default 500. url and
   * activityType from the first call survive the second.
   */
  @Test
  fun configureMergesAndGetConfigGivesEveryFieldBackFromAnyInstance() {
    val defaults = module.getConfig().await()
    assertEquals(listOf(double(500.0), string("Background tracking"), Variant_NullType_String.First(NullType)),
      listOf(defaults.distanceFilter, defaults.notificationTitle, defaults.url))

    configure(NONE.copy(distanceFilter = double(10.0), url = string("http://127.0.0.1/"), activityType = string("fitness"),
      httpHeaders = Variant_NullType_Map_String__String_.Second(mapOf("X-Token" to "t")),
      postTemplate = Variant_NullType_AnyMap.create(AnyMap(mapOf("lat" to "@latitude")))))
    configure(NONE.copy(distanceFilter = Variant_NullType_Double.create(NullType), stationaryRadius = double(20.0)))
    // A fresh instance is expected to read back what the first instance configured.
    val config = HybridNitroBackgroundGeolocation().getConfig().await()
    assertEquals(listOf(double(500.0), double(20.0), string("http://127.0.0.1/"), string("fitness")),
      listOf(config.distanceFilter, config.stationaryRadius, config.url, config.activityType))
    assertEquals(listOf(mapOf("X-Token" to "t"), mapOf("lat" to "@latitude")),
      listOf(config.httpHeaders!!.asSecondOrNull(), config.postTemplate!!.asSecondOrNull()!!.map))
  }

  /**
   * Without permission, start rejects with code 1 and asks for no service, and a second start
   * while running asks for none either. After stop, the status turns false only once the service
   * is destroyed.
   */
  @Test
  fun startNeedsPermissionAndRunsTheServiceShownByCheckStatusUntilStop() {
    module.onAuthorization { events += it }
    module.onError { events += it.code }
    assertEquals(1.0, module.start().code(), 0.0)
    assertNull(shadowApp.nextStartedService)
    module.onStart { events += "start" }
    module.onStop { events += "stop" }
    val running = track()
    assertTrue(module.checkStatus().await().isRunning)
    assertEquals("Background tracking", shadowOf(running).lastForegroundNotification.extras.getString(Notification.EXTRA_TITLE))
    module.start().await()
    assertNull(shadowApp.nextStartedService)

    module.stop().await()
    assertEquals(LocationService::class.java.name, shadowApp.nextStoppedService.component!!.className)
    stopService()
    assertFalse(module.checkStatus().await().isRunning)
    // onStart and onStop were added after the failed start, so that start's authorization event
    // and error code come first.
    assertEquals(listOf(NOT_AUTHORIZED, 1.0, "start", "stop"), events)
  }

  /**
   * fastestInterval = null leaves it at its configured default. With default accuracy, the GPS fix
   * at 1000 m is expected not to be recorded. After desiredAccuracy HIGH, the GPS fix at 2000 m is
   * recorded.
   */
  @Test
  fun recordedFixesAreStoredAndReachOnLocationFromTheChosenProvider() {
    track(RAW.copy(fastestInterval = null))
    feed(0.0)
    feed(1000.0, provider = GPS_PROVIDER, dt = 200_000)
    configure(NONE.copy(desiredAccuracy = Variant_NullType_LocationAccuracy.create(LocationAccuracy.HIGH)))
    feed(2000.0, provider = GPS_PROVIDER, dt = 200_000)

    val stored = module.getLocations().await().toList()
    assertEquals(stored, recorded)
    assertEquals(listOf(NETWORK_PROVIDER to 0L, GPS_PROVIDER to 2000L), stored.map { it.provider to meters(it) })
  }

  /**
   * distanceFilter stays at its default 500, so 300 is skipped as within 500 m of 0, while 520 and
   * 1100 are recorded. 540 lies 20 m from the recorded 520 and is the only fix expected to raise
   * onStationary, with radius 50. 560 does not raise it again.
   */
  @Test
  fun distanceFilterRecordsFarFixesAndANearOneMakesTheDeviceStationaryOnce() {
    module.onStationary { events += it }
    track(NONE.copy(fastestInterval = double(0.0)))
    listOf(0.0, 300.0, 520.0, 540.0, 560.0, 1100.0).forEach { feed(it) }

    assertEquals(listOf(0L, 520L, 1100L), recorded.map { meters(it) })
    val stationary = events.single() as StationaryLocation
    assertEquals(listOf(540L, 50L), listOf(meters(stationary.latitude), stationary.radius.toLong()))
    assertEquals(stationary, module.getStationaryLocation().await())
  }

  /**
   * Speeds of 10, 5, 1, 0 and 0.2 m/s are expected to give IN_VEHICLE, ON_BICYCLE, ON_FOOT, STILL,
   * STILL. The first STILL, at 30 m, raises onStationary, and neither still fix is recorded. With
   * stopOnStillActivity false, 100 and 110 are recorded again.
   */
  @Test
  fun activityProviderGivesActivitiesBySpeedAndStillStopsRecording() {
    val activities = mutableListOf<Activity>()
    module.onActivity { activities += it }
    module.onStationary { events += meters(it.latitude) }
    track(NONE.copy(locationProvider = Variant_NullType_LocationProvider.create(LocationProvider.ACTIVITY),
      fastestInterval = double(0.0), activitiesInterval = double(0.0)))
    listOf(10f, 5f, 1f, 0f, 0.2f).forEachIndexed { i, speed -> feed(i * 10.0, speed) }

    assertEquals(listOf("IN_VEHICLE", "ON_BICYCLE", "ON_FOOT", "STILL", "STILL"), activities.map { it.type })
    assertEquals(100.0, activities[0].confidence, 0.0)
    assertEquals(listOf(0L, 10L, 20L), recorded.map { meters(it) })
    assertEquals(listOf(30L), events)

    configure(NONE.copy(stopOnStillActivity = flag(false)))
    feed(100.0)
    feed(110.0)
    assertEquals(listOf(0L, 10L, 20L, 100L, 110L), recorded.map { meters(it) })
  }

  /**
   * With fastestInterval 60,000 ms, the fix 59,999 ms after the first is dropped. The next fix
   * comes 119,999 ms after the last recorded one and is kept. With maxLocations 2, of 0, 20 and 30
   * only the newest two remain.
   */
  @Test
  fun rawRecordsEveryFixButFastestIntervalAndMaxLocationsApply() {
    track(RAW.copy(fastestInterval = double(60_000.0), maxLocations = double(2.0)))
    feed(0.0)
    feed(10.0, dt = 59_999)
    feed(20.0, dt = 60_000)
    feed(30.0, dt = 60_000)
    assertEquals(listOf(20L, 30L), module.getLocations().await().map { meters(it) })
  }

  /**
   * Without permission the call rejects with code 1. The fix fed without tracking is about an hour
   * old, inside a 7,200,000 ms maximum age, so it returns with id -1. A 5,000 ms age waits for the
   * next fix at 7 m. A first argument of 1000 plus 2 s idle rejects with code 3. None of these
   * fixes is stored.
   */
  @Test
  fun getCurrentLocationUsesARecentLastFixOrWaitsForAFreshOneUntilTimeout() {
    assertEquals(1.0, module.getCurrentLocation(LocationOptions(null, null, null)).code(), 0.0)
    shadowApp.grantPermissions(ACCESS_FINE_LOCATION)
    feed(5.0, provider = GPS_PROVIDER)
    val last = module.getCurrentLocation(LocationOptions(null, 7_200_000.0, true)).await()
    assertEquals(listOf(5L, -1L), listOf(meters(last), last.id.toLong()))

    val fresh = module.getCurrentLocation(LocationOptions(null, 5000.0, false))
    feed(7.0)
    assertEquals(7L, meters(fresh.await()))
    val late = module.getCurrentLocation(LocationOptions(1000.0, null, false))
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
    assertEquals(3.0, late.code(), 0.0)
    assertTrue(module.getLocations().await().isEmpty())
  }

  /**
   * Deleting an unknown id resolves. getValidLocationsAndDelete returns the two remaining fixes
   * and empties the store, and deleteAllLocations clears a fix recorded after that.
   */
  @Test
  fun storedFixesAreListedAndDeleted() {
    track(RAW)
    listOf(0.0, 10.0, 20.0).forEach { feed(it) }
    module.deleteLocation(recorded[0].id).await()
    module.deleteLocation(9999.0).await()
    assertEquals(recorded.drop(1), module.getValidLocations().await().toList())
    assertEquals(recorded.drop(1), module.getValidLocationsAndDelete().await().toList())
    assertTrue(module.getLocations().await().isEmpty())
    feed(30.0)
    module.deleteAllLocations().await()
    assertTrue(module.getLocations().await().isEmpty())
  }

  /**
   * With location off and no permission, the status is expected all false and NOT_AUTHORIZED.
   * Coarse permission gives AUTHORIZED_FOREGROUND, and adding background location gives
   * AUTHORIZED. The app settings intent, started last, is expected first from nextStartedActivity,
   * and both intents carry FLAG_ACTIVITY_NEW_TASK.
   */
  @Test
  fun checkStatusGivesAuthorizationAndSettingsOpenAsNewTasks() {
    locationManager.setLocationEnabled(false)
    assertEquals(ServiceStatus(false, false, NOT_AUTHORIZED), module.checkStatus().await())
    shadowApp.grantPermissions(ACCESS_COARSE_LOCATION)
    assertEquals(AUTHORIZED_FOREGROUND, module.checkStatus().await().authorization)
    shadowApp.grantPermissions(ACCESS_BACKGROUND_LOCATION)
    assertEquals(AUTHORIZED, module.checkStatus().await().authorization)

    module.showLocationSettings()
    module.showAppSettings()
    val opened = listOf(shadowApp.nextStartedActivity, shadowApp.nextStartedActivity)
    assertEquals(listOf(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Settings.ACTION_LOCATION_SOURCE_SETTINGS), opened.map { it.action })
    assertEquals("package:com.lanvato", opened[0].dataString)
    assertTrue(opened.all { it.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0 })
  }

  /**
   * setup() gives foreground and stop() gives background. start() after the grant gives
   * foreground, then the changed authorization.
   */
  @Test
  fun appLifecycleFiresForegroundBackgroundAndAChangedAuthorization() {
    module.onForeground { events += "foreground" }
    module.onBackground { events += "background" }
    module.onAuthorization { events += it }
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup()
    activity.stop()
    shadowApp.grantPermissions(ACCESS_FINE_LOCATION)
    activity.start()
    assertEquals(listOf("foreground", "background", "foreground", AUTHORIZED_FOREGROUND), events)
  }

  /**
   * The function returned by onStart removes only that listener. removeAllListeners runs before
   * the service is destroyed, so the stop reaches no listener.
   */
  @Test
  fun listenersAreRemovedOneByOneOrAllAtOnce() {
    val removeFirst = module.onStart { events += "first" }
    module.onStart { events += "second" }
    module.onStop { events += "stop" }
    removeFirst()
    track()
    module.removeAllListeners()
    stopService()
    assertEquals(listOf("second"), events)
  }

  @Test
  fun eachFixIsPostedAnd401Or285FireTheirEvents() = Server(200, 401, 285).use { server ->
    val httpAuthorization = CountDownLatch(1).also { module.onHttpAuthorization(it::countDown) }
    val abortRequested = CountDownLatch(1).also { module.onAbortRequested(it::countDown) }
    track(RAW.copy(url = string(server.url), httpHeaders = Variant_NullType_Map_String__String_.Second(mapOf("X-Token" to "t")),
      postTemplate = Variant_NullType_AnyMap.create(AnyMap(mapOf("lat" to "@latitude", "kind" to "fix", "other" to "@nothing")))))
    feed(0.0)
    val (headers, body) = server.requests.poll(5, SECONDS)!!
    assertEquals(listOf("application/json", "t"), listOf(headers.getFirst("Content-Type"), headers.getFirst("X-Token")))
    val posted = JSONObject(body)
    assertEquals(listOf(52.0, "fix", "@nothing"), listOf(posted.getDouble("lat"), posted.get("kind"), posted.get("other")))

    feed(10.0)
    assertTrue(httpAuthorization.await(5, SECONDS))
    feed(20.0)
    assertTrue(abortRequested.await(5, SECONDS))
    assertEquals(listOf(10L), module.getValidLocations().await().map { meters(it) })
  }

  /**
   * forceSync without syncUrl rejects. With syncThreshold 2, the second fix sends both fixes as
   * one JSON array, and the next forceSync sends only 20, so the sent pair is no longer stored.
   * The third answer, 500, makes forceSync reject and keeps 30.
   */
  @Test
  fun syncPostsBatchesAtSyncThresholdAndForceSyncSendsAtOnce() = Server(200, 200, 500).use { server ->
    module.forceSync().error()
    track(RAW.copy(syncUrl = string(server.url), syncThreshold = double(2.0)))
    feed(0.0)
    feed(10.0)
    assertEquals(2, JSONArray(server.requests.poll(5, SECONDS)!!.second).length())
    feed(20.0)
    module.forceSync().await()
    assertEquals(20L, meters(JSONArray(server.requests.poll(5, SECONDS)!!.second).getJSONObject(0).getDouble("latitude")))
    feed(30.0)
    module.forceSync().error()
    assertEquals(listOf(30L), module.getValidLocations().await().map { meters(it) })
  }

  /**
   * Five entries are expected, newest first. The ERROR from getStationaryLocation, with no
   * stationary fix, carries a stack trace; the DEBUG after debug was turned on does not. Limit 2
   * gives the newest two, WARNVALUE keeps only the ERROR, and fromId equal to the oldest entry's
   * id drops just that entry.
   */
  @Test
  fun getLogEntriesFiltersByIdAndLevelNewestFirst() {
    track(RAW)
    feed(0.0)
    configure(NONE.copy(debug = flag(true)))
    feed(10.0)
    module.getStationaryLocation().error()

    val all = logs(100.0, 0.0, NativeLogLevel.TRACEVALUE)
    assertEquals(listOf("ERROR", "DEBUG", "INFO", "INFO", "INFO"), all.map { it.level })
    assertTrue(all[0].stackTrace.isNotEmpty() && all[1].stackTrace.isEmpty())
    assertEquals(all.take(2), logs(2.0, 0.0, NativeLogLevel.TRACEVALUE))
    assertEquals(all.take(1), logs(100.0, 0.0, NativeLogLevel.WARNVALUE))
    assertEquals(all.dropLast(1), logs(100.0, all.last().id, NativeLogLevel.TRACEVALUE))
  }

  /**
   * A boot broadcast starts no service until startOnBoot is true. onTaskRemoved makes the service
   * stop itself only once stopOnTerminate is true, a change made through configure while it runs.
   */
  @Test
  fun bootStartsTrackingWithStartOnBootAndTaskRemovalStopsItWithStopOnTerminate() {
    // Idling the main looper delivers the queued broadcast to its receiver.
    val boot = { app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED)).also { shadowOf(Looper.getMainLooper()).idle() } }
    boot()
    assertNull(shadowApp.nextStartedService)
    configure(NONE.copy(startOnBoot = flag(true)))
    boot()
    assertEquals(LocationService::class.java.name, shadowApp.nextStartedService.component!!.className)

    val running = track(NONE.copy(stopOnTerminate = flag(false)))
    running.onTaskRemoved(null)
    assertFalse(shadowOf(running).isStoppedBySelf)
    configure(NONE.copy(stopOnTerminate = flag(true)))
    running.onTaskRemoved(null)
    assertTrue(shadowOf(running).isStoppedBySelf)
  }

  private fun configure(options: ConfigureOptions) = module.configure(options).await()

  private fun logs(limit: Double, fromId: Double, minLevel: NativeLogLevel) = module.getLogEntries(limit, fromId, minLevel).await().toList()

  /** Grants permission, starts tracking with every update, and creates the service from start()'s intent. */
  private fun track(options: ConfigureOptions = NONE): LocationService {
    shadowApp.grantPermissions(ACCESS_FINE_LOCATION)
    // Forces interval 0 over any value in options.
    configure(options.copy(interval = double(0.0)))
    module.start().await()
    // start() only asks Android for the service; the service is built from the recorded intent,
    // running onCreate and onStartCommand.
    val intent = shadowApp.nextStartedService
    assertEquals(LocationService::class.java.name, intent.component!!.className)
    service = Robolectric.buildService(LocationService::class.java, intent).create().startCommand(0, 1)
    return service!!.get()
  }

  private fun stopService() {
    service!!.destroy()
    service = null
  }

  /** Feeds a fix [north] metres north of the origin, [dt] ms after the last one. */
  private fun feed(north: Double, speed: Float = 0f, dt: Long = 1000, provider: String = NETWORK_PROVIDER) {
    // Advances the clock first. feed(520.0) gives latitude 52 + 520 / 111,250 ≈ 52.004674.
    time += dt
    locationManager.simulateLocation(android.location.Location(provider).also {
      it.latitude = 52.0 + north / METRES_PER_DEGREE
      it.longitude = 13.0
      it.time = time
      it.speed = speed
    })
    // The simulated fix reaches the module only when the main looper runs its queued work.
    shadowOf(Looper.getMainLooper()).idle()
  }

  /**
   * Rounds to whole metres, so 52.004674 gives back 520.
   */
  private fun meters(latitude: Double) = Math.round((latitude - 52.0) * METRES_PER_DEGREE)
  private fun meters(location: Location) = meters(location.latitude)

  /**
   * Idle runs queued main-thread work, then get waits up to 5 s for work on other threads, such as
   * HTTP posts. An ExecutionException is unwrapped so the module's own error reaches the
   * assertion.
   */
  private fun <T> Promise<T>.await(): T {
    val result = CompletableFuture<T>()
    then { result.complete(it) }.catch { result.completeExceptionally(it) }
    shadowOf(Looper.getMainLooper()).idle()
    try {
      return result.get(5, SECONDS)
    } catch (e: ExecutionException) {
      throw e.cause!!
    }
  }

  private fun Promise<*>.error(): Throwable = assertThrows(Exception::class.java) { await() }
  /**
   * Any error that is not a BackgroundGeolocationException fails the cast.
   */
  private fun Promise<*>.code() = (error() as BackgroundGeolocationException).error.code

  /** A local server that answers each POST with the next of [codes]. */
  private class Server(vararg codes: Int) : AutoCloseable {
    val requests = LinkedBlockingQueue<Pair<Headers, String>>()
    private val answers = ArrayDeque(codes.toList())
    /**
     * Port 0 lets the system pick a free port, which url reads back.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
      createContext("/") { exchange ->
        requests.add(exchange.requestHeaders to exchange.requestBody.readBytes().decodeToString())
        // A length of -1 sends the status with no response body.
        exchange.sendResponseHeaders(answers.removeFirst(), -1)
        exchange.close()
      }
      start()
    }
    val url = "http://127.0.0.1:${server.address.port}/"

    override fun close() = server.stop(0)
  }

  private companion object {
    /**
     * Used both to place fixes and to read them back, so positions round-trip to the metre.
     */
    const val METRES_PER_DEGREE = 111_250.0
    /**
     * Every option is null, so configure(NONE) changes nothing; tests copy it and set only the
     * fields they check.
     */
    val NONE = ConfigureOptions(null, null, null, null, null, null, null, null, null, null, null, null, null, null, null,
      null, null, null, null, null, null, null, null, null, null, null, null)
    val RAW = NONE.copy(locationProvider = Variant_NullType_LocationProvider.create(LocationProvider.RAW), fastestInterval = double(0.0))

    fun double(value: Double) = Variant_NullType_Double.create(value)
    fun flag(value: Boolean) = Variant_NullType_Boolean.create(value)
    fun string(value: String) = Variant_NullType_String.Second(value)
  }
}
