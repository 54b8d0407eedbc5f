/*
 * Creates a Gson configuration for cloud JSON that registers custom deserializers for mesh
 * messages, mesh ids, commands, request status, mesh configs, mesh settings versions and proximity
 * attachments. Each adapter is bound to its exact type, so subtypes of a registered type fall back
 * to default reflection.
 */
package com.estimote.cloud_plugin.common

import com.estimote.cloud_plugin.internal.rest.gson.CloudMeshConfigsDeserializer
import com.estimote.cloud_plugin.management.internal.rest.gson.CloudCommandsDeserializer
import com.estimote.cloud_plugin.management.internal.rest.gson.CloudMeshSettingsVersionDeserializer
import com.estimote.cloud_plugin.management.internal.rest.gson.CloudMessageDeserializer
import com.estimote.cloud_plugin.management.internal.rest.gson.MeshIdDeserializer
import com.estimote.cloud_plugin.management.internal.rest.gson.RequestStatusDeserializer
import com.estimote.cloud_plugin.proximity.rest.gson.ProximityAttachmentDeserializer
import com.estimote.cloud_plugin.management.internal.dagger.model.MeshId
import com.estimote.internal_plugins_api.cloud.management.CloudCommands
import com.estimote.internal_plugins_api.cloud.management.CloudMeshConfigs
import com.estimote.internal_plugins_api.cloud.management.CloudMeshMessageBody
import com.estimote.internal_plugins_api.cloud.management.CloudMeshSettingsVersion
import com.estimote.internal_plugins_api.cloud.management.ManagementCloud
import com.estimote.internal_plugins_api.cloud.proximity.ProximityAttachment
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import javax.inject.Inject

internal class GsonFactory @Inject constructor() {

    fun createGson(): Gson {
        return GsonBuilder().apply {
            // The anonymous TypeToken captures the declared Type. For these non-generic types that
            // Type is the same as the class itself.
            registerTypeAdapter(object : TypeToken<CloudMeshMessageBody>() {}.type,
                CloudMessageDeserializer())
            registerTypeAdapter(object : TypeToken<MeshId>() {}.type,
                MeshIdDeserializer())
            registerTypeAdapter(object : TypeToken<CloudCommands>() {}.type,
                CloudCommandsDeserializer())
            registerTypeAdapter(object : TypeToken<ManagementCloud.RequestStatus>() {}.type,
                RequestStatusDeserializer())
            registerTypeAdapter(object : TypeToken<CloudMeshConfigs>() {}.type,
                CloudMeshConfigsDeserializer())
            registerTypeAdapter(object : TypeToken<CloudMeshSettingsVersion>() {}.type,
                CloudMeshSettingsVersionDeserializer())
            registerTypeAdapter(object : TypeToken<ProximityAttachment>() {}.type,
                ProximityAttachmentDeserializer())
            // Maps with object keys are written as arrays of key-value pairs instead of using the
            // key's toString.
            enableComplexMapKeySerialization()
            // Null fields are written as explicit JSON nulls rather than omitted, which changes
            // the request bodies sent.
            serializeNulls()
            // Pretty printing only adds whitespace to serialized output and does not affect
            // parsing.
            setPrettyPrinting()
        }.create()
    }
}
