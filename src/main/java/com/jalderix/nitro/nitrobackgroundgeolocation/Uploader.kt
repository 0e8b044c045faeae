package com.jalderix.nitro.nitrobackgroundgeolocation

import com.jalderix.nitro.core.Promise
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors
import org.json.JSONArray
import org.json.JSONObject

/** Delivers recorded fixes to the configured server, off the main thread. */
internal object Uploader {
  private val executor = Executors.newSingleThreadExecutor()

  /** Posts a recorded fix to url, and syncs once the valid fixes reach syncThreshold. */
  fun recorded(store: Store, location: Location) = executor.execute {
    val config = Config(store.context)
    config.text("url")?.let { post(store, config, it, body(config, location), listOf(location.id)) }
    if (config.text("syncUrl") != null && store.locations(true).size >= config.number("syncThreshold")!!) {
      runCatching { sync(store) }
    }
  }

  fun forceSync(store: Store, promise: Promise<Unit>) = executor.execute {
    try {
      sync(store)
      promise.resolve(Unit)
    } catch (e: Exception) {
      promise.reject(e)
    }
  }

  /** Posts every valid fix to syncUrl as one JSON array. */
  private fun sync(store: Store) {
    val config = Config(store.context)
    val url = config.text("syncUrl") ?: throw IllegalStateException("No syncUrl is set")
    val locations = store.locations(true)
    val code = post(store, config, url, JSONArray(locations.map { body(config, it) }), locations.map { it.id })
    if (code !in 200..299) throw IOException("Sync to $url failed with $code")
  }

  /** The whole location, or the postTemplate with each "@field" string replaced by that field's value. */
  private fun body(config: Config, location: Location): JSONObject {
    val fields = location.toJson()
    val template = config.map("postTemplate") ?: return fields
    return JSONObject().apply {
      for (key in template.keys()) {
        val value = template.get(key)
        val field = (value as? String)?.takeIf { it.startsWith("@") }?.substring(1)
        put(key, if (field != null && fields.has(field)) fields.get(field) else value)
      }
    }
  }

  /** POSTs the body on behalf of the fixes it carries, and gives the HTTP status, or -1 on an I/O failure. */
  private fun post(store: Store, config: Config, url: String, body: Any, ids: List<Double>): Int {
    val code = try {
      (URL(url).openConnection() as HttpURLConnection).run {
        requestMethod = "POST"
        doOutput = true
        setRequestProperty("Content-Type", "application/json")
        config.map("httpHeaders")?.let { headers -> headers.keys().forEach { setRequestProperty(it, headers.getString(it)) } }
        outputStream.use { it.write(body.toString().toByteArray()) }
        responseCode.also { disconnect() }
      }
    } catch (e: IOException) {
      store.log(NativeLogLevel.ERRORVALUE, "POST to $url failed", e)
      return -1
    }
    store.log(NativeLogLevel.INFOVALUE, "POST to $url answered $code")
    if (code in 200..299) store.markDelivered(ids)
    if (code == 401) Events.httpAuthorization.emit(Unit)
    if (code == 285) Events.abortRequested.emit(Unit)
    return code
  }
}
