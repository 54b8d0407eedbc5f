/*
 * Wraps one integer settings version, as getMeshSettingsVersion returns for a mesh.
 */
package com.estimote.internal_plugins_api.cloud.management

data class CloudMeshSettingsVersion(
    val settingsVersion: Int)
