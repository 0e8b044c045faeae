package com.jalderix.nitro.nitrobackgroundgeolocation

import android.content.ContextWrapper
import com.facebook.react.bridge.ReactApplicationContext
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** Runs on the plain JVM, where System.loadLibrary really loads the library. */
class PackageTest {
  @Test
  fun packageLoadsTheLibraryAndOffersNoModule() {
    val reactPackage = NitroBackgroundGeolocationPackage()
    assertNull(reactPackage.getModule("NitroBackgroundGeolocation", ReactApplicationContext(ContextWrapper(null))))
    assertTrue(reactPackage.getReactModuleInfoProvider().getReactModuleInfos().isEmpty())
  }
}
