/*
 * Builds CloudCommands from the string array under the top-level data key, turning a null body or
 * a missing data array into an empty command list.
 */
package com.estimote.cloud_plugin.management.internal.rest.gson

import com.estimote.internal_plugins_api.cloud.management.CloudCommands
import com.google.gson.JsonArray
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class CloudCommandsDeserializer : JsonDeserializer<CloudCommands> {

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): CloudCommands {
        val commands = getCommands(json)
        return CloudCommands(commands)
    }

    private fun getCommands(json: JsonElement?): List<String> {
        // Each array element is read with asString, so an element that is an object or array makes
        // Gson throw.
        return getDataArray(json)?.map { it.asString } ?: emptyList()
    }

    private fun getDataArray(json: JsonElement?): JsonArray? {
        // A body that is not a JSON object throws here, whereas a missing key only yields null.
        return json?.asJsonObject?.getAsJsonArray("data")
    }
}
