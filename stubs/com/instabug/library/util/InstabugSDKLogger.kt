// Replacement for Instabug SDK internals (the served AARs hold them only obfuscated): the SDK's log, written to Android's log.
package com.instabug.library.util

import android.util.Log

object InstabugSDKLogger {
    @JvmStatic
    fun d(tag: String, message: String) {
        Log.d(tag, message)
    }

    @JvmStatic
    fun e(tag: String, message: String, throwable: Throwable?) {
        Log.e(tag, message, throwable)
    }
}
