/*
 * Maps any update response to RequestStatus.COMPLETE without reading the body.
 */
package com.estimote.cloud_plugin.management.internal.rest.gson

import com.estimote.internal_plugins_api.cloud.management.ManagementCloud
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class RequestStatusDeserializer : JsonDeserializer<ManagementCloud.RequestStatus> {

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): ManagementCloud.RequestStatus {
        // Whatever the JSON holds, including an error payload, every body decoded here reports
        // COMPLETE.
        return ManagementCloud.RequestStatus.COMPLETE
    }
}
