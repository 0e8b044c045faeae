/*
 * Registers the package with React Native and exposes no classic native modules. Its only effect
 * is loading the native library when the class is initialized.
 */
package com.jalderix.nitro.nitrobackgroundgeolocation

import com.facebook.react.BaseReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.module.model.ReactModuleInfoProvider

/**
 * React Native package for NitroBackgroundGeolocation.
 * Loading this class loads the native `nitrobackgroundgeolocation` library.
 */
class NitroBackgroundGeolocationPackage: BaseReactPackage() {
  /**
   * It returns null for every name, so no bridge module is ever created.
   */
  override fun getModule(name: String, reactContext: ReactApplicationContext): NativeModule? = null

  /**
   * The map is always empty, so no module information is reported.
   */
  override fun getReactModuleInfoProvider(): ReactModuleInfoProvider = ReactModuleInfoProvider { HashMap() }

  companion object {
    /**
     * This runs once, when the class is initialized. If the library cannot be found,
     * System.loadLibrary throws UnsatisfiedLinkError.
     */
    init {
      System.loadLibrary("nitrobackgroundgeolocation")
    }
  }
}
