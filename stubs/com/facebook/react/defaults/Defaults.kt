// Stand-ins for React Native's DefaultReactActivityDelegate and DefaultNewArchitectureEntryPoint.
package com.facebook.react.defaults

import android.app.Activity
import com.facebook.react.ReactActivityDelegate

object DefaultNewArchitectureEntryPoint {
  @JvmStatic val fabricEnabled: Boolean = true
}

/**
 * fabricEnabled is only stored here; React Native's delegate reports it from isFabricEnabled.
 */
class DefaultReactActivityDelegate(activity: Activity, mainComponentName: String?, val fabricEnabled: Boolean) :
  ReactActivityDelegate(activity, mainComponentName)
