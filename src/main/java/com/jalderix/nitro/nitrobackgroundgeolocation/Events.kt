/*
 * Sends each kind of event to its registered callbacks through one process-wide object. The
 * service and every hybrid object share that object, so a subscription outlives the hybrid object
 * that made it until it is removed or cleared. Events also counts started activities to report
 * foreground and background changes. On each return to the foreground it rereads permissions and
 * reports the status only when it changed.
 */
package com.jalderix.nitro.nitrobackgroundgeolocation

import android.Manifest.permission.ACCESS_BACKGROUND_LOCATION
import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import java.util.concurrent.CopyOnWriteArrayList
import android.app.Activity as AndroidActivity

/** The callbacks of one event. Adding one gives back the function that removes it. */
internal class Listeners<T> {
  /**
   * Copy-on-write, so a callback may add or remove listeners during emit while the loop runs over
   * a snapshot.
   */
  private val callbacks = CopyOnWriteArrayList<(T) -> Unit>()

  fun add(callback: (T) -> Unit): () -> Unit {
    callbacks.add(callback)
    // Removes one matching entry, so a callback added twice stays registered until both removers
    // run.
    return { callbacks.remove(callback) }
  }

  fun emit(value: T) = callbacks.forEach { it(value) }

  fun clear() = callbacks.clear()
}

/** The listeners, where the service and every hybrid object reach them, and the app's foreground state. */
internal object Events : Application.ActivityLifecycleCallbacks {
  val location = Listeners<Location>()
  val stationary = Listeners<StationaryLocation>()
  val activity = Listeners<Activity>()
  val start = Listeners<Unit>()
  val stop = Listeners<Unit>()
  val error = Listeners<BackgroundGeolocationError>()
  val authorization = Listeners<AuthorizationStatus>()
  val foreground = Listeners<Unit>()
  val background = Listeners<Unit>()
  val abortRequested = Listeners<Unit>()
  val httpAuthorization = Listeners<Unit>()
  private var application: Application? = null
  private var startedActivities = 0
  private var lastAuthorization = AuthorizationStatus.NOT_AUTHORIZED

  fun clear() = listOf(location, stationary, activity, start, stop, error, authorization, foreground, background,
    abortRequested, httpAuthorization).forEach { it.clear() }

  fun watch(app: Application) {
    // Watching the same Application again does nothing, so several hybrid objects register the
    // lifecycle callbacks only once.
    if (app === application) return
    application = app
    startedActivities = 0
    // The baseline for the first comparison in onActivityStarted.
    lastAuthorization = authorizationOf(app)
    app.registerActivityLifecycleCallbacks(this)
  }

  override fun onActivityStarted(activity: AndroidActivity) {
    // Only the change from zero to one started activity counts. When a second activity starts, the
    // count goes from 1 to 2 and the method returns here.
    if (startedActivities++ > 0) return
    foreground.emit(Unit)
    val now = authorizationOf(activity)
    if (now == lastAuthorization) return
    lastAuthorization = now
    authorization.emit(now)
  }

  override fun onActivityStopped(activity: AndroidActivity) {
    // When the last started activity stops, the count reaches zero and the app is in the
    // background.
    if (--startedActivities == 0) background.emit(Unit)
  }

  override fun onActivityCreated(activity: AndroidActivity, savedInstanceState: Bundle?) = Unit
  override fun onActivityResumed(activity: AndroidActivity) = Unit
  override fun onActivityPaused(activity: AndroidActivity) = Unit
  override fun onActivitySaveInstanceState(activity: AndroidActivity, outState: Bundle) = Unit
  override fun onActivityDestroyed(activity: AndroidActivity) = Unit
}

internal fun authorizationOf(context: Context): AuthorizationStatus {
  fun granted(permission: String) = context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
  return when {
    !granted(ACCESS_FINE_LOCATION) && !granted(ACCESS_COARSE_LOCATION) -> AuthorizationStatus.NOT_AUTHORIZED
    // Background permission counts only once fine or coarse is granted; with neither, the first
    // branch returns NOT_AUTHORIZED.
    granted(ACCESS_BACKGROUND_LOCATION) -> AuthorizationStatus.AUTHORIZED
    else -> AuthorizationStatus.AUTHORIZED_FOREGROUND
  }
}
