/*
 * Pairs an identifier with a settings version, which Gson serializes as settings_version.
 */
package com.estimote.internal_plugins_api.cloud.management

import com.google.gson.annotations.SerializedName

data class MeshSettingsConfirmationRequest(
    val identifier: String,
    @SerializedName("settings_version")
    val settingsVersion: Int)
