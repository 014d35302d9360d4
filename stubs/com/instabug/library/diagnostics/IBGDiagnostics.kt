// Replacement for Instabug SDK internals (the served AARs hold them only obfuscated): non-fatal reports, kept and logged.
package com.instabug.library.diagnostics

import android.util.Log

object IBGDiagnostics {
    class NonFatal(val throwable: Throwable, val message: String)

    @JvmStatic
    val nonFatals: MutableList<NonFatal> = java.util.Collections.synchronizedList(mutableListOf())

    @JvmStatic
    fun reportNonFatal(throwable: Throwable, message: String) {
        nonFatals.add(NonFatal(throwable, message))
    }

    @JvmStatic
    fun reportNonFatalAndLog(throwable: Throwable, message: String, tag: String) {
        reportNonFatal(throwable, message)
        Log.e(tag, message, throwable)
    }
}
