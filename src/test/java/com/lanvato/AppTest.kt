/*
 * Checks that MainActivity, launched through Robolectric, shows as the first child of its content
 * a TextView reading "lanvato", the component name ReactActivityDelegate puts on screen.
 */
package com.lanvato

import android.view.ViewGroup
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppTest {
  @Test
  fun mainActivityShowsTheRootViewOfLanvato() {
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    val root = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as TextView
    assertEquals("lanvato", root.text)
  }
}
