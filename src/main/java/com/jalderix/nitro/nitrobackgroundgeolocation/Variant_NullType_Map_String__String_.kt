/*
 * Holds either the null case (First) or a string-to-string map (Second); asSecondOrNull returns
 * the map or null.
 */
package com.jalderix.nitro.nitrobackgroundgeolocation

import com.jalderix.nitro.core.NullType

sealed class Variant_NullType_Map_String__String_ {
  data class First(val value: NullType): Variant_NullType_Map_String__String_()
  data class Second(val value: Map<String, String>): Variant_NullType_Map_String__String_()

  fun asSecondOrNull(): Map<String, String>? = (this as? Second)?.value
}
