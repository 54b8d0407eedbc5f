/*
 * Reads data.settings_version from the response and falls back to version 0 when the body, data or
 * the field is missing.
 */
package com.estimote.cloud_plugin.management.internal.rest.gson

import com.estimote.internal_plugins_api.cloud.management.CloudMeshSettingsVersion
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class CloudMeshSettingsVersionDeserializer : JsonDeserializer<CloudMeshSettingsVersion> {

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): CloudMeshSettingsVersion {
        // A response such as {"data":{}} gives 0, which cannot be told apart from a real version
        // 0.
        val settingsVersion = json?.asJsonObject
                ?.getAsJsonObject("data")
                ?.getAsJsonPrimitive("settings_version")
                ?.asInt ?: 0

        return CloudMeshSettingsVersion(settingsVersion)
    }
}
