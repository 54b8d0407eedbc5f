/*
 * Queries a device id, its keys, whether an attachment exists, and key/value pairs, where the
 * value may be null.
 */
package com.estimote.internal_plugins_api.cloud.proximity

interface ProximityAttachment {
    val keys: List<String>
    val deviceId: String
    fun hasPair(key: String, value: String?): Boolean
    fun hasAttachment(): Boolean
}
