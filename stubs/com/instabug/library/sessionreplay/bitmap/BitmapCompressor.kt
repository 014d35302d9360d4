// Replacement for Instabug SDK internals (the served AARs hold them only obfuscated): writes a screenshot to a stream.
package com.instabug.library.sessionreplay.bitmap

import android.graphics.Bitmap
import java.io.OutputStream

interface BitmapCompressor {
    fun compress(bitmap: Bitmap, outStream: OutputStream)
}
