// Replacement for Instabug SDK internals (the served AARs hold them only obfuscated): a session replay failure.
package com.instabug.library.sessionreplay

class SessionReplayException(cause: Throwable?) : Exception(cause)
