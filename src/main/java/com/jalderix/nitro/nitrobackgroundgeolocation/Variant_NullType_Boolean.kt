/*
 * Holds exactly one of two alternatives, a NullType value or a Boolean, in a sealed hierarchy, so
 * each when over it stays exhaustive. Instances come from the create overloads and are read back
 * through match, the OrNull accessors or the reified type checks.
 */
package com.jalderix.nitro.nitrobackgroundgeolocation

import com.jalderix.nitro.core.NullType

sealed class Variant_NullType_Boolean {
  data class First(val value: NullType): Variant_NullType_Boolean()
  data class Second(val value: Boolean): Variant_NullType_Boolean()

  /**
   * Yields null on a type mismatch; for example, asType<Double>() on Second(true) returns null.
   */
  inline fun <reified T> asType(): T? = when (this) {
      is First -> this.value as? T
      is Second -> this.value as? T
    }

  fun <R> match(first: (NullType) -> R, second: (Boolean) -> R): R {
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
  fun asSecondOrNull(): Boolean? = (this as? Second)?.value

  inline fun <reified T> isType(): Boolean = when (this) {
      is First -> this.value
      is Second -> this.value
    } is T

  companion object {
    @JvmStatic fun create(value: NullType): Variant_NullType_Boolean = First(value)
    @JvmStatic fun create(value: Boolean): Variant_NullType_Boolean = Second(value)
  }
}
