/*
 * Gson deserializer that builds an attachment from a device record. It reads the identifier, then
 * walks from shadow to tags to the first tag whose string parses to an object holding an
 * attachment. Null or absent fields give a null identifier or attachment instead of failing.
 */
package com.estimote.cloud_plugin.proximity.rest.gson

import com.estimote.cloud_plugin.proximity.model.EstimoteProximityAttachment
import com.estimote.internal_plugins_api.cloud.proximity.ProximityAttachment
import com.google.gson.JsonArray
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser

import java.lang.reflect.Type

internal class ProximityAttachmentDeserializer : JsonDeserializer<ProximityAttachment> {

    private val jsonParser = JsonParser()

    override fun deserialize(json: JsonElement?,
                             typeOfT: Type?,
                             context: JsonDeserializationContext?): ProximityAttachment = EstimoteProximityAttachment(
            deviceId = json?.getDeviceId(),
            json = json?.asJsonObject?.getShadow()?.getTags()?.getAttachment()
    )

    private fun JsonObject.getShadow(): JsonObject? = this.nullableElement("shadow")?.asJsonObject

    private fun JsonObject.getTags(): JsonArray? = this.nullableElement("tags")?.asJsonArray

    private fun JsonElement.getDeviceId(): String? = this.asJsonObject.nullableElement("identifier")?.asString

    /**
     * Treats both a missing key and an explicit JSON null as absent.
     */
    private fun JsonObject.nullableElement(elementName: String): JsonElement? =
            if (this[elementName] != null && !this[elementName].isJsonNull) this[elementName] else null


    // Possible ways of exceptions:
    // - tag field doesn't eventually contain valid JsonObject, but a String
    // - "attachment" field of a tag isn't a JsonObject
    private fun JsonArray.getAttachment(): JsonObject? {
        // Each tag is a JSON-encoded string. Tags that fail to parse, or whose attachment is not
        // an object, are skipped by the catch, and the first match wins.
        forEach { element ->
            try {
                val tag = jsonParser.parse(element.asString).asJsonObject
                if (tag.has("attachment")) return tag.getAsJsonObject("attachment")
            } catch (exception: Exception) {
            }
        }
        return null
    }
}
