package com.jalderix.nitro.nitrobackgroundgeolocation

import org.junit.Assert.assertTrue
import org.junit.Test

/** Runs on the plain JVM, where System.loadLibrary really loads the library. */
class PackageTest {
  @Test
  fun packageLoadsTheLibraryAndOffersNoModule() {
    assertTrue(NitroBackgroundGeolocationPackage().getReactModuleInfoProvider().getReactModuleInfos().isEmpty())
  }
}
