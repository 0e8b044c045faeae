// Stand-in for the Nitro runtime's NitroModules: the host sets the application context here.
package com.jalderix.nitro

import android.content.Context

object NitroModules {
  var applicationContext: Context? = null
}
