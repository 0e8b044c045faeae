package com.jalderix.nitro.nitrobackgroundgeolocation

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.provider.Settings
import java.lang.reflect.Modifier
import org.json.JSONObject

/** One SQLite database for the recorded fixes and the module's log entries. */
internal class Store(val context: Context) : SQLiteOpenHelper(context, "NitroBackgroundGeolocation.db", null, 1) {
  override fun onCreate(db: SQLiteDatabase) {
    db.execSQL("CREATE TABLE locations (id INTEGER PRIMARY KEY AUTOINCREMENT, json TEXT NOT NULL, valid INTEGER NOT NULL DEFAULT 1)")
    db.execSQL("CREATE TABLE logs (id INTEGER PRIMARY KEY AUTOINCREMENT, timestamp INTEGER NOT NULL, level INTEGER NOT NULL, message TEXT NOT NULL, stackTrace TEXT NOT NULL)")
  }

  override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    db.execSQL("DROP TABLE IF EXISTS locations")
    db.execSQL("DROP TABLE IF EXISTS logs")
    onCreate(db)
  }

  /** Stores a fix as valid, keeps only the newest maxLocations, and gives the fix back with its id. */
  fun insert(location: Location, maxLocations: Int): Location {
    val id = writableDatabase.insert("locations", null, ContentValues().apply { put("json", location.toJson().toString()) })
    writableDatabase.execSQL("DELETE FROM locations WHERE id NOT IN (SELECT id FROM locations ORDER BY id DESC LIMIT ?)", arrayOf(maxLocations))
    return location.copy(id = id.toDouble())
  }

  /** The stored fixes, oldest first; with onlyValid, those not yet delivered to a server. */
  fun locations(onlyValid: Boolean = false) = query("SELECT id, json FROM locations WHERE valid >= ? ORDER BY id", if (onlyValid) 1 else 0) {
    locationOf(JSONObject(it.getString(1))).copy(id = it.getLong(0).toDouble())
  }

  fun delete(ids: List<Double>) = ids.forEach { writableDatabase.delete("locations", "id = ?", arrayOf(it.toLong().toString())) }

  fun deleteAll() = writableDatabase.delete("locations", null, null)

  fun markDelivered(ids: List<Double>) = ids.forEach {
    writableDatabase.update("locations", ContentValues().apply { put("valid", 0) }, "id = ?", arrayOf(it.toLong().toString()))
  }

  /** TRACE and DEBUG entries are kept only while debug is set. */
  fun log(level: NativeLogLevel, message: String, error: Throwable? = null) {
    if (level < NativeLogLevel.INFOVALUE && !Config(context).flag("debug")) return
    writableDatabase.insert("logs", null, ContentValues().apply {
      put("timestamp", System.currentTimeMillis())
      put("level", level.value)
      put("message", message)
      put("stackTrace", error?.stackTraceToString() ?: "")
    })
  }

  /** The entries above fromId at minLevel or higher, newest first, at most limit of them. */
  fun logs(limit: Double, fromId: Double, minLevel: NativeLogLevel) = query(
    "SELECT id, timestamp, level, message, stackTrace FROM logs WHERE id > ? AND level >= ? ORDER BY id DESC LIMIT ?",
    fromId.toLong(), minLevel.value, limit.toLong()
  ) { LogEntry(it.getDouble(0), it.getDouble(1), NativeLogLevel.values()[it.getInt(2)].name.removeSuffix("VALUE"), it.getString(3), it.getString(4)) }

  private fun <T> query(sql: String, vararg args: Any, row: (Cursor) -> T): List<T> =
    readableDatabase.rawQuery(sql, args.map { it.toString() }.toTypedArray()).use { cursor ->
      List(cursor.count) { cursor.moveToPosition(it); row(cursor) }
    }
}

/** A fix from Android as the module's Location; it has no id (-1) until it is stored. */
@Suppress("DEPRECATION")
internal fun locationOf(fix: android.location.Location, context: Context) = Location(
  -1.0, fix.provider ?: "", Config(context).locationProvider.value.toDouble(), fix.time.toDouble(), fix.latitude,
  fix.longitude, fix.accuracy.toDouble(), fix.speed.toDouble(), fix.altitude, fix.verticalAccuracyMeters.toDouble(),
  fix.bearing.toDouble(), fix.isMock, Settings.Secure.getInt(context.contentResolver, Settings.Secure.ALLOW_MOCK_LOCATION, 0) != 0
)

internal fun locationOf(json: JSONObject) = with(json) {
  Location(getDouble("id"), getString("provider"), getDouble("locationProvider"), getDouble("time"), getDouble("latitude"),
    getDouble("longitude"), getDouble("accuracy"), getDouble("speed"), getDouble("altitude"), getDouble("altitudeAccuracy"),
    getDouble("bearing"), getBoolean("isFromMockProvider"), getBoolean("mockLocationsEnabled"))
}

/** Every field of the location, by name. */
internal fun Location.toJson() = JSONObject().also { json ->
  for (field in Location::class.java.declaredFields) {
    if (Modifier.isStatic(field.modifiers)) continue
    field.isAccessible = true
    json.put(field.name, field.get(this))
  }
}

internal fun Location.stationary(radius: Double) = StationaryLocation(
  id, provider, locationProvider, time, latitude, longitude, accuracy, speed, altitude, altitudeAccuracy, bearing,
  isFromMockProvider, mockLocationsEnabled, radius
)
