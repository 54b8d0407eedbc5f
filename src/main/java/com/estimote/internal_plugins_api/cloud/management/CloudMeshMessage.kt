/*
 * Holds a mesh identifier, raw data bytes and a settings version.
 */
package com.estimote.internal_plugins_api.cloud.management

data class CloudMeshMessage(val meshId: Long, val data: ByteArray, val settingsVersion: Long)
