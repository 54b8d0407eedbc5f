/*
 * Turns a JSON array of mesh entries into CloudMeshConfigs, building one CloudMeshConfig per
 * element from its numeric mesh_identifier and its devices string array.
 */
package com.estimote.cloud_plugin.internal.rest.gson

import com.estimote.internal_plugins_api.cloud.management.CloudMeshConfig
import com.estimote.internal_plugins_api.cloud.management.CloudMeshConfigs
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class CloudMeshConfigsDeserializer : JsonDeserializer<CloudMeshConfigs> {
    override fun deserialize(json: JsonElement?,
                             typeOfT: Type?,
                             context: JsonDeserializationContext?
    ): CloudMeshConfigs {
        return CloudMeshConfigs(getMeshConfigsList(json))
    }

    private fun getMeshConfigsList(json: JsonElement?): List<CloudMeshConfig> {
        // A null element gives an empty list, a non-array element makes asJsonArray throw, and
        // entries keep their array order.
        return json?.asJsonArray
                ?.map { CloudMeshConfig(getMeshId(it), getDevicesIds(it)) }
                ?: emptyList()
    }

    /**
     * Each devices entry is read as a string, and a missing devices key fails here.
     */
    private fun getDevicesIds(it: JsonElement) =
            it.asJsonObject.getAsJsonArray("devices").map { it.asString }

    private fun getMeshId(it: JsonElement) = it.asJsonObject.getAsJsonPrimitive("mesh_identifier").asLong
}
