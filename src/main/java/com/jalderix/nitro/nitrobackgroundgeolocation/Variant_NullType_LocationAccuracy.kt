/*
 * Carries either a NullType value or a LocationAccuracy in one sealed type with two data-class
 * cases, so equality and hashing follow the wrapped value. Callers build it with create and unpack
 * it with match or the OrNull accessors.
 */
package com.jalderix.nitro.nitrobackgroundgeolocation

import com.jalderix.nitro.core.NullType

sealed class Variant_NullType_LocationAccuracy {
  data class First(val value: NullType): Variant_NullType_LocationAccuracy()
  data class Second(val value: LocationAccuracy): Variant_NullType_LocationAccuracy()

  inline fun <reified T> asType(): T? = when (this) {
      is First -> this.value as? T
      is Second -> this.value as? T
    }

  fun <R> match(first: (NullType) -> R, second: (LocationAccuracy) -> R): R {
    return when (this) {
      is First -> first(this.value)
      is Second -> second(this.value)
    }
  }

  val isFirst: Boolean
    get() = this is First
  val isSecond: Boolean
    get() = this is Second
  fun asFirstOrNull(): NullType? = (this as? First)?.value
  fun asSecondOrNull(): LocationAccuracy? = (this as? Second)?.value

  /**
   * Tests the runtime class of the held value, not of the wrapper, so isType<Any>() is true for
   * either case.
   */
  inline fun <reified T> isType(): Boolean = when (this) {
      is First -> this.value
      is Second -> this.value
    } is T

  companion object {
    @JvmStatic fun create(value: NullType): Variant_NullType_LocationAccuracy = First(value)
    @JvmStatic fun create(value: LocationAccuracy): Variant_NullType_LocationAccuracy = Second(value)
  }
}
