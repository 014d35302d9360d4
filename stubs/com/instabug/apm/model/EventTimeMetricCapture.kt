// Replacement for Instabug SDK internals (the served AARs hold them only obfuscated): the moment a network event was captured.
package com.instabug.apm.model

class EventTimeMetricCapture(
    val timeStampMicros: Long = System.currentTimeMillis() * 1000,
    val nanoTime: Long = System.nanoTime()
)
