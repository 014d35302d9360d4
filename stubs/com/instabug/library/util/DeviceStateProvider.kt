// Replacement for Instabug SDK internals (the served AARs hold them only obfuscated): the device's Android API level.
package com.instabug.library.util

import android.os.Build

object DeviceStateProvider {
    @JvmStatic
    fun getOSVersion(): Int = Build.VERSION.SDK_INT
}
