/*
 * Holds one mesh advertiser entry; index defaults to 1, and settingsVersion is serialized as the
 * JSON key "settings_version".
 */
package com.estimote.cloud_plugin.management.internal

import com.google.gson.annotations.SerializedName

internal data class MeshData(
        val index: Int = 1,
        @SerializedName("settings_version") val settingsVersion: Long
)
