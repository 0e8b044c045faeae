/*
 * Wraps either a NullType value or a Double so that one field can carry both, and the sealed
 * parent makes a when over First and Second exhaustive. The create overloads pick the case by the
 * static type of the argument.
 */
package com.jalderix.nitro.nitrobackgroundgeolocation

import com.jalderix.nitro.core.NullType

sealed class Variant_NullType_Double {
  data class First(val value: NullType): Variant_NullType_Double()
  data class Second(val value: Double): Variant_NullType_Double()

  inline fun <reified T> asType(): T? = when (this) {
      is First -> this.value as? T
      is Second -> this.value as? T
    }

  /**
   * Calls exactly one of the two lambdas, chosen by the held case, and returns its result.
   */
  fun <R> match(first: (NullType) -> R, second: (Double) -> R): R {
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
  fun asSecondOrNull(): Double? = (this as? Second)?.value

  inline fun <reified T> isType(): Boolean = when (this) {
      is First -> this.value
      is Second -> this.value
    } is T

  companion object {
    @JvmStatic fun create(value: NullType): Variant_NullType_Double = First(value)
    @JvmStatic fun create(value: Double): Variant_NullType_Double = Second(value)
  }
}
