/*
 * Turns a mesh message buffer response into raw buffer bytes and a numeric settings version, both
 * read as strings from the object under data. A missing data object, a missing field or a JSON
 * null becomes an empty string, which then passes through the same decoding as a real value.
 */
package com.estimote.cloud_plugin.management.internal.rest.gson

import com.estimote.internal_plugins_api.cloud.management.CloudMeshMessageBody
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import okio.ByteString
import java.io.InvalidObjectException
import java.lang.reflect.Type

internal class CloudMessageDeserializer : JsonDeserializer<CloudMeshMessageBody> {

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): CloudMeshMessageBody {
        // The buffer is decoded first, so malformed hex fails before the settings version is
        // checked.
        val meshMessageBufferBytes = getMeshMessageBufferBytes(getMeshMessageDataStringProperty(MESH_MESSAGE_BUFFER_JSON_PROPERTY, json))
        val settingsVersion = parseSettingsVersion(getMeshMessageDataStringProperty(SETTINGS_VERSION_JSON_PROPERTY, json))

        return CloudMeshMessageBody(meshMessageBufferBytes, settingsVersion)
    }

    private fun getMeshMessageBufferBytes(messageBufferString: String): ByteArray {
        // Each hex pair becomes a byte, e.g. "0a1f" gives [0x0A, 0x1F]. An empty string gives an
        // empty array, while odd length or non-hex characters throw.
        return ByteString.decodeHex(messageBufferString).toByteArray()
    }

    private fun parseSettingsVersion(settingsVersionString: String): Long {
        // Unlike the buffer, an absent version is an error: empty or non-numeric text makes
        // toLongOrNull return null, so InvalidObjectException is thrown. "12" gives 12L.
        return settingsVersionString.toLongOrNull() ?: throw InvalidObjectException("Unable to get $SETTINGS_VERSION_JSON_PROPERTY value form received json")
    }

    private fun getMeshMessageDataStringProperty(propertyName: String, json: JsonElement?) : String {
        return json?.asJsonObject
                ?.let { getData(it) }
                ?.let { getProperty(it, propertyName) } ?: ""
    }

    private fun getData(dataObject: JsonObject): JsonObject? {
        return dataObject.get("data")?.asJsonObject
    }

    private fun getProperty(dataObject: JsonObject, propertyName: String): String? {
        // JSON null counts as absent, and a number such as 12 comes back from asString as "12", so
        // quoted and unquoted versions both parse.
        return dataObject.get(propertyName)?.let {
            if (!it.isJsonNull) it.asString else null
        }
    }

    private companion object {
        const val MESH_MESSAGE_BUFFER_JSON_PROPERTY = "message_buffer"
        const val SETTINGS_VERSION_JSON_PROPERTY = "settings_version"
    }
}
