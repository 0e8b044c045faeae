/*
 * Persists the module's settings as one JSON object and answers each read with DEFAULTS when the
 * object lacks the key. merge and options convert between that object and ConfigureOptions,
 * matching JSON keys to field names. The stationary location sits under a second preference key.
 * The object is loaded only once, so code that must see a later merge builds a new Config.
 */
package com.jalderix.nitro.nitrobackgroundgeolocation

import android.content.Context
import com.jalderix.nitro.core.AnyMap
import com.jalderix.nitro.core.NullType
import java.lang.reflect.Modifier
import org.json.JSONObject

/**
 * The configuration as SharedPreferences hold it when this is created, so that the service, the boot
 * receiver and every instance read the same. A field that was never set has its default.
 */
internal class Config(context: Context) {
  private val prefs = context.getSharedPreferences("NitroBackgroundGeolocation", Context.MODE_PRIVATE)
  /**
   * A missing "config" entry parses as an empty object, so every read falls through to DEFAULTS.
   */
  private val json = JSONObject(prefs.getString("config", null) ?: "{}")

  operator fun get(key: String): Any? = json.opt(key) ?: DEFAULTS[key]
  /**
   * Goes through Number because parsed JSON may hold a whole number as an Integer or Long rather
   * than a Double.
   */
  fun number(key: String) = (this[key] as Number?)?.toDouble()
  /**
   * The non-null cast throws for a key with neither a stored value nor a default, so flag is only
   * safe for keys in DEFAULTS.
   */
  fun flag(key: String) = this[key] as Boolean
  fun text(key: String) = this[key] as String?
  fun map(key: String): JSONObject? = json.optJSONObject(key)
  /**
   * valueOf(variant) stores enum names, so the name round-trips; an unknown name throws
   * IllegalArgumentException.
   */
  val locationProvider get() = LocationProvider.valueOf(text("locationProvider")!!)
  val desiredAccuracy get() = LocationAccuracy.valueOf(text("desiredAccuracy")!!)

  /** A field left out keeps its value, the null case goes back to the default, any other value is stored. */
  fun merge(options: ConfigureOptions) {
    for (field in ConfigureOptions::class.java.declaredFields) {
      if (Modifier.isStatic(field.modifiers)) continue
      field.isAccessible = true
      // A null field is skipped. For the null case valueOf gives null, and org.json's put removes
      // a key given null, so later reads fall back to DEFAULTS.
      field.get(options)?.let { json.put(field.name, valueOf(it)) }
    }
    // apply updates the in-memory preferences at once and writes to disk in the background, so a
    // Config built right after sees the change.
    prefs.edit().putString("config", json.toString()).apply()
  }

  /**
   * Arguments are positional and must follow the ConfigureOptions constructor order; a key with no
   * stored value and no default gives the null case.
   */
  fun options() = ConfigureOptions(
    Variant_NullType_LocationProvider.create(locationProvider), Variant_NullType_LocationAccuracy.create(desiredAccuracy),
    double("stationaryRadius"), bool("debug"), double("distanceFilter"), bool("stopOnTerminate"), bool("startOnBoot"),
    double("interval"), double("fastestInterval"), double("activitiesInterval"), bool("stopOnStillActivity"),
    bool("notificationsEnabled"), bool("startForeground"), string("notificationTitle"), string("notificationText"),
    string("notificationIconColor"), string("notificationIconLarge"), string("notificationIconSmall"), string("activityType"),
    bool("pauseLocationUpdates"), bool("saveBatteryOnBackground"), string("url"), string("syncUrl"), double("syncThreshold"),
    map("httpHeaders")?.let { headers -> Variant_NullType_Map_String__String_.Second(headers.toMap().mapValues { it.value.toString() }) }
      ?: Variant_NullType_Map_String__String_.First(NullType),
    double("maxLocations"),
    map("postTemplate")?.let { Variant_NullType_AnyMap.create(AnyMap(it.toMap())) } ?: Variant_NullType_AnyMap.create(NullType)
  )

  /** The last stationary location, kept beside the configuration. */
  val stationary: StationaryLocation?
    get() = prefs.getString("stationary", null)?.let { JSONObject(it) }?.let { locationOf(it).stationary(it.getDouble("radius")) }

  /**
   * Stores the location's JSON plus a radius key, which the stationary getter reads back.
   */
  fun saveStationary(location: Location, radius: Double) =
    prefs.edit().putString("stationary", location.toJson().put("radius", radius).toString()).apply()

  private fun double(key: String) = number(key)?.let { Variant_NullType_Double.create(it) } ?: Variant_NullType_Double.create(NullType)
  private fun bool(key: String) = (this[key] as Boolean?)?.let { Variant_NullType_Boolean.create(it) } ?: Variant_NullType_Boolean.create(NullType)
  private fun string(key: String) = text(key)?.let { Variant_NullType_String.Second(it) } ?: Variant_NullType_String.First(NullType)

  private fun JSONObject.toMap() = keys().asSequence().associateWith { get(it) }

  /** The value a variant holds, as JSON; null for the null case. */
  private fun valueOf(variant: Any): Any? = when (variant) {
    is Variant_NullType_LocationProvider -> variant.asSecondOrNull()?.name
    is Variant_NullType_LocationAccuracy -> variant.asSecondOrNull()?.name
    is Variant_NullType_Double -> variant.asSecondOrNull()
    is Variant_NullType_Boolean -> variant.asSecondOrNull()
    is Variant_NullType_String -> variant.asSecondOrNull()
    is Variant_NullType_Map_String__String_ -> variant.asSecondOrNull()?.let { JSONObject(it) }
    is Variant_NullType_AnyMap -> variant.asSecondOrNull()?.let { JSONObject(it.map) }
    else -> null
  }

  companion object {
    /**
     * Keys missing here, such as url or syncUrl, read as null. interval and fastestInterval are in
     * milliseconds, so the default 600000.0 asks the provider for a fix every ten minutes.
     */
    private val DEFAULTS = mapOf(
      "locationProvider" to "DISTANCE_FILTER", "desiredAccuracy" to "MEDIUM", "stationaryRadius" to 50.0, "debug" to false,
      "distanceFilter" to 500.0, "stopOnTerminate" to true, "startOnBoot" to false, "interval" to 600000.0,
      "fastestInterval" to 120000.0, "activitiesInterval" to 10000.0, "stopOnStillActivity" to true,
      "notificationsEnabled" to true, "startForeground" to true, "notificationTitle" to "Background tracking",
      "notificationText" to "ENABLED", "syncThreshold" to 100.0, "maxLocations" to 10000.0
    )
  }
}
