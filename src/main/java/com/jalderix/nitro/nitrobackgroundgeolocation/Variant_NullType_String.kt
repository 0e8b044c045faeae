/*
 * Holds either JavaScript's null (First) or a string (Second); asSecondOrNull returns the string
 * or null.
 */
package com.jalderix.nitro.nitrobackgroundgeolocation

import com.jalderix.nitro.core.NullType

sealed class Variant_NullType_String {
  data class First(val value: NullType): Variant_NullType_String()
  data class Second(val value: String): Variant_NullType_String()

  fun asSecondOrNull(): String? = (this as? Second)?.value
}
