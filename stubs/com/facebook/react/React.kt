// Stand-ins for React Native's ReactActivityDelegate and BaseReactPackage.
package com.facebook.react

import android.app.Activity
import android.os.Bundle
import android.widget.TextView
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.module.model.ReactModuleInfoProvider

/** Puts a plain root view on the screen that shows the component's name. */
open class ReactActivityDelegate(private val activity: Activity, private val mainComponentName: String?) {
  open fun onCreate(savedInstanceState: Bundle?) {
    activity.setContentView(TextView(activity).apply { text = mainComponentName })
  }
}

abstract class BaseReactPackage {
  abstract fun getModule(name: String, reactContext: ReactApplicationContext): NativeModule?
  abstract fun getReactModuleInfoProvider(): ReactModuleInfoProvider
}
