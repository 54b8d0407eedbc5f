/*
 * Internal pair of raw data bytes and a settings version.
 */
package com.estimote.internal_plugins_api.cloud.management

internal data class CloudMeshMessageBody(val data: ByteArray, val settingsVersion: Long)
