/*
 * Holds exactly one value, either a NullType in the First case or an AnyMap in the Second case.
 * Native code builds instances through the create overloads, and Kotlin code reads them back
 * through the is, as and match helpers.
 */
package com.jalderix.nitro.nitrobackgroundgeolocation

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip
import com.jalderix.nitro.core.AnyMap
import com.jalderix.nitro.core.NullType

sealed class Variant_NullType_AnyMap {
  data class First(val value: NullType): Variant_NullType_AnyMap()
  data class Second(val value: AnyMap): Variant_NullType_AnyMap()

  fun isFirst(): Boolean = this is First
  fun isSecond(): Boolean = this is Second
  
  /**
   * Tests the held value's runtime type rather than which case is present, so isType<Any>() is
   * true for both cases.
   */
  inline fun <reified T> isType(): Boolean = when(this) {
    is First -> this.value is T
    is Second -> this.value is T
  }

  fun asFirstOrNull(): NullType? = when (this) {
    is First -> this.value
    else -> null
  }
  fun asSecondOrNull(): AnyMap? = when (this) {
    is Second -> this.value
    else -> null
  }
  
  /**
   * Casts whichever value is held; because T is reified the cast is checked, and a value that is
   * not a T throws ClassCastException instead of yielding null.
   */
  inline fun <reified T> asType(): T = when(this) {
    is First -> this.value as T
    is Second -> this.value as T
  }

  inline fun <R> match(first: (NullType) -> R, second: (AnyMap) -> R): R = when (this) {
    is First -> first(this.value)
    is Second -> second(this.value)
  }

  /**
   * The two create overloads differ only in parameter type, so the argument's type alone decides
   * whether First or Second is built.
   */
  companion object {
    /**
     * Creates a new instance of [Variant_NullType_AnyMap] called [First] with the given value.
     */
    @JvmStatic
    @DoNotStrip
    @Keep
    @Suppress("unused")
    fun create(value: NullType): Variant_NullType_AnyMap = First(value)
    /**
     * Creates a new instance of [Variant_NullType_AnyMap] called [Second] with the given value.
     */
    @JvmStatic
    @DoNotStrip
    @Keep
    @Suppress("unused")
    fun create(value: AnyMap): Variant_NullType_AnyMap = Second(value)
  }
}
