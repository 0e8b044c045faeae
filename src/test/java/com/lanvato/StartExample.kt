package com.lanvato

import android.view.ViewGroup
import android.widget.TextView
import com.jalderix.nitro.nitrobackgroundgeolocation.NitroBackgroundGeolocationPackage
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Starts the app as Android and the JavaScript host would: mvn -B test -Dtest=StartExample */
@RunWith(RobolectricTestRunner::class)
class StartExample {
  @Test
  fun start() {
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    val root = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as TextView
    println("Screen shows the React root view of: ${root.text}")

    NitroBackgroundGeolocationPackage()
    println("NitroBackgroundGeolocationPackage created; library nitrobackgroundgeolocation loaded")
  }
}
