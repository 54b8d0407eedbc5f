/*
 * Wraps a device identifier and an optional attachment JSON object, answering key and key-value
 * queries against it; with no object, every query reports false or an empty list.
 */
package com.estimote.cloud_plugin.proximity.model

import com.estimote.internal_plugins_api.cloud.proximity.ProximityAttachment
import com.google.gson.JsonElement
import com.google.gson.JsonObject

class EstimoteProximityAttachment(
    deviceId: String?,
    private val json: JsonObject?
) : ProximityAttachment {

    private val rawDeviceId: String? = deviceId

    override val deviceId: String get() = rawDeviceId ?: ""

    /**
     * A null value only checks that the key exists, whatever its value.
     */
    override fun hasPair(key: String, value: String?) : Boolean  = if (value != null) {
        hasKeyAndValue(key, value)
    } else {
        hasKey(key)
    }

    override fun hasAttachment(): Boolean =  json != null

    override val keys: List<String> get() = json?.entrySet()?.map { it.key } ?: listOf()

    private fun hasKey(key: String): Boolean = json?.has(key) ?: false

    /**
     * Elements whose asString throws, such as objects, compare as null and never match.
     */
    private fun hasKeyAndValue(key: String, value: String): Boolean = json?.get(key)?.let { runCatching { it.asString }.getOrNull() } == value
}
