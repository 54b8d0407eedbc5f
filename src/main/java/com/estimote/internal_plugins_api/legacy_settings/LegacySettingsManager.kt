/*
 * Saves settings through two reactive calls: saveCommand signals only completion or failure, while
 * saveMeshMessageToDevice emits one CloudMeshMessage.
 */
package com.estimote.internal_plugins_api.legacy_settings

import com.estimote.internal_plugins_api.cloud.management.CloudMeshMessage
import io.reactivex.Completable
import io.reactivex.Single

interface LegacySettingsManager {
    fun saveCommand(command: String): Completable
    fun saveMeshMessageToDevice(messageBody: CloudMeshMessage): Single<CloudMeshMessage>
}
