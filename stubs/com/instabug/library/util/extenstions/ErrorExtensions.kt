// Replacement for Instabug SDK internals (the served AARs hold them only obfuscated): an error message followed by its cause.
package com.instabug.library.util.extenstions

fun String.constructErrorMessage(throwable: Throwable?): String = "$this: ${throwable?.javaClass?.simpleName} - ${throwable?.message}"
