// Replacement for Instabug SDK internals (the served AARs hold them only obfuscated): errors the SDK reports about itself, kept as non-fatals.
package com.instabug.library.core

import com.instabug.library.diagnostics.IBGDiagnostics

object InstabugCore {
    @JvmStatic
    fun reportError(throwable: Throwable, message: String) {
        IBGDiagnostics.reportNonFatal(throwable, message)
    }
}
