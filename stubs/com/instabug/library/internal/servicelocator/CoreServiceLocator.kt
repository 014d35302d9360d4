// Replacement for Instabug SDK internals (the served AARs hold them only obfuscated): the core preferences, each read and written through its key, starting from
// the key's default.
package com.instabug.library.internal.servicelocator

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class PrefKey<T>(val key: String, val defaultValue: T)

object CoreServiceLocator {
    private val corePrefs = java.util.concurrent.ConcurrentHashMap<String, Any>()

    @Suppress("UNCHECKED_CAST")
    fun <T : Any> corePref(prefKey: PrefKey<T>): ReadWriteProperty<Any?, T> = object : ReadWriteProperty<Any?, T> {
        override fun getValue(thisRef: Any?, property: KProperty<*>): T = (corePrefs[prefKey.key] ?: prefKey.defaultValue) as T

        override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
            corePrefs[prefKey.key] = value
        }
    }

    fun clearCorePrefs() = corePrefs.clear()
}
