/*
 * Extracts one mesh identifier from a device record by walking data, settings, advertisers and
 * then the first entry of the mesh array. If any step is absent or JSON null, the walk stops and
 * MeshId receives null instead of failing.
 */
package com.estimote.cloud_plugin.management.internal.rest.gson

import com.estimote.cloud_plugin.management.internal.dagger.model.MeshId
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.lang.reflect.Type

internal class MeshIdDeserializer : JsonDeserializer<MeshId> {

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): MeshId {
        // For {"data":{"settings":{"advertisers":{"mesh":[{"mesh_identifier":7}]}}}} the chain
        // yields 7L.
        val meshId = json?.asJsonObject
                ?.let { getData(it) }
                ?.let { getSettings(it) }
                ?.let { getAdvertisers(it) }
                ?.let { getMeshData(it) }
                ?.let { getMeshId(it) }
        return MeshId(meshId)
    }

    private fun getData(dataObject: JsonObject): JsonObject? {
        return nullableElement(dataObject, "data")?.asJsonObject
    }

    private fun getSettings(settingsObject: JsonObject): JsonObject? {
        return nullableElement(settingsObject, "settings")?.asJsonObject
    }

    private fun getAdvertisers(advertisersObject: JsonObject): JsonObject? {
        return nullableElement(advertisersObject, "advertisers")?.asJsonObject
    }

    private fun getMeshData(meshDataObject: JsonObject): JsonObject? {
        // Only the first mesh entry is read and any later ones are ignored; an empty array gives
        // null through firstOrNull.
        return nullableElement(meshDataObject, "mesh")?.asJsonArray?.firstOrNull()?.asJsonObject
    }

    private fun getMeshId(meshIdObject: JsonObject): Long? {
        // Gson's asLong also parses a numeric string such as "7", but it throws on a non-numeric
        // value.
        return nullableElement(meshIdObject, "mesh_identifier")?.asLong
    }

    private fun nullableElement(elementObject: JsonObject, elementName: String): JsonElement? {
        val element = elementObject.get(elementName)
        // Gson returns JsonNull for an explicit null, so that case is checked along with a missing
        // key to keep both as null.
        return if (element == null || element.isJsonNull) null else element
    }

}
