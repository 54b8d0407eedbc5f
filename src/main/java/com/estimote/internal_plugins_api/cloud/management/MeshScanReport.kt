/*
 * Scan report body; Gson writes settingsVersion and collectedAt under snake_case JSON names, and
 * report unchanged.
 */
package com.estimote.internal_plugins_api.cloud.management

import com.google.gson.annotations.SerializedName

data class MeshScanReport(
    @SerializedName("settings_version") val settingsVersion: Int,
    @SerializedName("collected_at") val collectedAt: Long,
    val report: List<String>)
