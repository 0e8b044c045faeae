// Stand-ins for the Nitro runtime's HybridObject, Promise, AnyMap and NullType.
package com.jalderix.nitro.core

import com.facebook.jni.HybridData

/** Base of every hybrid object. On a device, its CxxPart binds the object to the C++ bridge. */
abstract class HybridObject {
  protected abstract fun createCxxPart(): CxxPart

  abstract class CxxPart(javaPart: HybridObject) {
    protected abstract fun initHybrid(): HybridData
  }
}

/** Settles once, and hands its value or error to the listeners added before or after that. */
class Promise<T> {
  private var result: Result<T>? = null
  private val listeners = ArrayList<(Result<T>) -> Unit>()

  fun resolve(value: T) = settle(Result.success(value))
  fun reject(error: Throwable) = settle(Result.failure(error))

  fun then(listener: (T) -> Unit): Promise<T> = listen { it.onSuccess(listener) }
  fun catch(listener: (Throwable) -> Unit): Promise<T> = listen { it.onFailure(listener) }

  private fun settle(settled: Result<T>) {
    val waiting = synchronized(this) {
      if (result != null) return
      result = settled
      listeners.toList().also { listeners.clear() }
    }
    waiting.forEach { it(settled) }
  }

  private fun listen(listener: (Result<T>) -> Unit): Promise<T> {
    val settled = synchronized(this) { result.also { if (it == null) listeners.add(listener) } }
    settled?.let(listener)
    return this
  }
}

/** A JavaScript object's keys and values. */
class AnyMap(val map: Map<String, Any?>)

/** JavaScript's null. */
object NullType
