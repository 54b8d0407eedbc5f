/*
 * Pairs a device identifier with the mesh settings sent for it.
 */
package com.estimote.cloud_plugin.management.internal

internal data class MeshSettingsVersionUpdate(
        val identifier: String,
        val settings: MeshSettings
)
