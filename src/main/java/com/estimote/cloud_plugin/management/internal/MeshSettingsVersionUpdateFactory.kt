/*
 * Builds a settings version update for one device, holding a single MeshData whose index defaults
 * to 1.
 */
package com.estimote.cloud_plugin.management.internal

internal class MeshSettingsVersionUpdateFactory {

    fun create(deviceId: String, settingsVersion: Long): MeshSettingsVersionUpdate =
            MeshSettingsVersionUpdate(deviceId, MeshSettings(MeshAdvertiser(arrayOf(MeshData(settingsVersion = settingsVersion)))))
}
