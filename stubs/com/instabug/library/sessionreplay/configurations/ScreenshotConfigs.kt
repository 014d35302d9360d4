// Replacement for Instabug SDK internals (the served AARs hold them only obfuscated): how screenshots are compressed.
package com.instabug.library.sessionreplay.configurations

interface ScreenshotConfigs {
    val screenshotsCompressionQuality: Float
}
