/*
 * Stores either a NullType value or a LocationProvider as one of two sealed cases, so that a
 * single value can carry both. create chooses First or Second by the type of its parameter, and
 * match or the accessors read the value back.
 */
package com.jalderix.nitro.nitrobackgroundgeolocation

import com.jalderix.nitro.core.NullType

sealed class Variant_NullType_LocationProvider {
  data class First(val value: NullType): Variant_NullType_LocationProvider()
  data class Second(val value: LocationProvider): Variant_NullType_LocationProvider()

  inline fun <reified T> asType(): T? = when (this) {
      is First -> this.value as? T
      is Second -> this.value as? T
    }

  fun <R> match(first: (NullType) -> R, second: (LocationProvider) -> R): R {
    return when (this) {
      is First -> first(this.value)
      is Second -> second(this.value)
    }
  }

  val isFirst: Boolean
    get() = this is First
  val isSecond: Boolean
    get() = this is Second
  /**
   * Both accessors return null for the other case, so a null result means only that the variant
   * holds the other alternative.
   */
  fun asFirstOrNull(): NullType? = (this as? First)?.value
  fun asSecondOrNull(): LocationProvider? = (this as? Second)?.value

  inline fun <reified T> isType(): Boolean = when (this) {
      is First -> this.value
      is Second -> this.value
    } is T

  companion object {
    @JvmStatic fun create(value: NullType): Variant_NullType_LocationProvider = First(value)
    @JvmStatic fun create(value: LocationProvider): Variant_NullType_LocationProvider = Second(value)
  }
}
