package com.instabug.library.sessionreplay.bitmap

import android.graphics.Bitmap
import com.instabug.library.diagnostics.IBGDiagnostics
import com.instabug.library.sessionreplay.SessionReplayException
import com.instabug.library.sessionreplay.configurations.ScreenshotConfigs
import java.io.OutputStream

/**
 * Responsible for compressing the bitmap to the given format (JPEG by default) with the configured compression quality
 */
internal class DefaultBitmapCompressor(
    private val configurations: ScreenshotConfigs,
    private val format: Bitmap.CompressFormat = Bitmap.CompressFormat.JPEG
) : BitmapCompressor {
    /**
     * Failures are reported as non-fatal diagnostics inside compressBitmap and never reach the
     * caller, which gets no result.
     */
    override fun compress(bitmap: Bitmap, outStream: OutputStream) {
        // The configured quality is a fraction scaled to Bitmap's 0..100 range, truncated: 0.25
        // gives 25.
        val quality = (configurations.screenshotsCompressionQuality * 100).toInt()
        compressBitmap(bitmap, format, quality, outStream)
    }

    // Returns false when the bitmap was not saved without an exception, null otherwise
    private fun compressBitmap(
        bitmap: Bitmap,
        format: Bitmap.CompressFormat,
        quality: Int,
        stream: OutputStream
    ): Boolean? =
        kotlin.runCatching { !bitmap.isRecycled && bitmap.compress(format, quality, stream) }
            .onFailure(::reportSaveError)
            .getOrNull()
            ?.takeUnless { isSaved -> isSaved }
            ?.also { reportSaveError() }

    /**
     * Called without a throwable when compress returns false, so the report then wraps a null
     * cause.
     */
    private fun reportSaveError(e: Throwable? = null) {
        IBGDiagnostics.reportNonFatalAndLog(
            SessionReplayException(e),
            "Screenshot is not saved correctly",
            "IBG-Core"
        )
    }
}
