/*
 * Implements ManagementCloud by forwarding each call to ManagementCloudRestApi and wrapping the
 * stream so the request runs on the io scheduler and results arrive on the Android main thread. A
 * few methods reshape data on the way, and fetching a device's mesh message chains two requests,
 * mesh id then message, completing without an item when either step finds nothing.
 */
package com.estimote.cloud_plugin.management.internal

import com.estimote.cloud_plugin.management.internal.dagger.model.MeshId
import com.estimote.cloud_plugin.management.internal.rest.ManagementCloudRestApi
import com.estimote.internal_plugins_api.cloud.management.BufferConfirmationMessage
import com.estimote.internal_plugins_api.cloud.management.CloudCommands
import com.estimote.internal_plugins_api.cloud.management.CloudDeviceId
import com.estimote.internal_plugins_api.cloud.management.CloudMeshMessage
import com.estimote.internal_plugins_api.cloud.management.CloudMeshSettingsVersion
import com.estimote.internal_plugins_api.cloud.management.ManagementCloud
import com.estimote.internal_plugins_api.cloud.management.MeshScanReport
import com.estimote.internal_plugins_api.cloud.management.MeshScanReportResponse
import com.estimote.internal_plugins_api.cloud.management.MeshSettingsConfirmationRequest
import com.estimote.internal_plugins_api.cloud.management.MeshSettingsConfirmationResponse
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.MaybeEmitter
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

internal class EstimoteManagementCloud(private val restApiManagement: ManagementCloudRestApi) : ManagementCloud {
    /**
     * The REST response is discarded and the caller's cloudMessage is emitted instead, so
     * subscribers get back the message whose settings version was just pushed.
     */
    override fun updateSettingsVersion(deviceId: String, cloudMessage: CloudMeshMessage) =
            restApiManagement
                    .updateSettingsVersion(deviceId, MeshSettingsVersionUpdateFactory().create(deviceId, cloudMessage.settingsVersion))
                    .map { cloudMessage }
                    .executeInBackground()
                    .notifyOnMainThread()

    /**
     * The payload bytes go out as lower-case hex, e.g. bytes 0x0A, 0xFF become "0aff".
     */
    override fun putMeshMessageBuffer(cloudMessage: CloudMeshMessage) =
            restApiManagement
                    .putMeshMessageBuffer(cloudMessage.meshId, BufferConfirmationMessage(cloudMessage.data.toHexString()))
                    .executeInBackground()
                    .notifyOnMainThread()

    override fun getCommandsForDevice(deviceId: CloudDeviceId) =
            restApiManagement.getCommandsForDevice(deviceId.id)
                    .executeInBackground()
                    .notifyOnMainThread()

    override fun deleteCommands(deviceId: CloudDeviceId) =
            restApiManagement.deleteCommands(deviceId.id)
                    .executeInBackground()
                    .notifyOnMainThread()

    override fun confirmCommands(deviceId: CloudDeviceId, cloudCommands: CloudCommands) =
            restApiManagement.confirmCommands(deviceId.id, cloudCommands)
                    .executeInBackground()
                    .notifyOnMainThread()

    /**
     * Only the cloudMeshConfigs field of the response reaches subscribers.
     */
    override fun getMeshesList() = restApiManagement.getMeshesList()
            .map { it.cloudMeshConfigs }
            .executeInBackground()
            .notifyOnMainThread()

    override fun getMeshSettingsVersion(meshId: Long): Observable<CloudMeshSettingsVersion> =
            restApiManagement.getMeshSettingsVersion(meshId)
                    .executeInBackground()
                    .notifyOnMainThread()

    override fun confirmMeshSettings(confirmationRequests: List<MeshSettingsConfirmationRequest>): Observable<MeshSettingsConfirmationResponse> =
            restApiManagement.confirmMeshSettings(confirmationRequests)
                    .executeInBackground()
                    .notifyOnMainThread()

    override fun sendMeshScanReport(meshScanReport: MeshScanReport): Observable<MeshScanReportResponse> =
            restApiManagement.sendMeshScanReport(meshScanReport)
                    .executeInBackground()
                    .notifyOnMainThread()


    /**
     * Order matters: ids are filtered before mapToMeshMessage, which asserts them non-null, so a
     * device with no mesh never triggers the second request and the stream completes empty.
     */
    override fun getMeshMessageForDevice(deviceId: CloudDeviceId) =
            getMeshIdForDevice(deviceId)
                    .completeIfThereIsNoMeshConfigured()
                    .mapToMeshMessage()
                    .completeIfThereIsNoMessageForDevice()
                    .executeInBackground()
                    .notifyOnMainThread()


    private fun getMeshIdForDevice(deviceId: CloudDeviceId): Observable<MeshId> = restApiManagement.getDeviceMeshId(deviceId.id)

    // A missing or zero mesh id means the device is not part of any mesh
    private fun Observable<MeshId>.completeIfThereIsNoMeshConfigured(): Observable<MeshId> = flatMapMaybe {
        // Maybe.create turns each id into zero or one items, so flatMapMaybe drops ids with no
        // mesh instead of failing the stream.
        Maybe.create<MeshId> { emitter: MaybeEmitter<MeshId> ->
            if (it.meshId == null || it.meshId == 0L ) {
                emitter.onComplete()
            } else {
                emitter.onSuccess(it)
            }
        }
    }

    private fun Observable<MeshId>.mapToMeshMessage(): Observable<CloudMeshMessage> {
        // Expects only ids that passed the previous step; the new message keeps that mesh id and
        // takes data and settings version from the response.
        return flatMap { meshId  -> restApiManagement.getMeshMessage(meshId.meshId!!).map { CloudMeshMessage(meshId.meshId!!, it.data, it.settingsVersion) } }
    }

    /**
     * Empty data counts as no message, so the stream completes without emitting rather than
     * handing subscribers an empty buffer.
     */
    private fun Observable<CloudMeshMessage>.completeIfThereIsNoMessageForDevice(): Observable<CloudMeshMessage> =
            flatMapMaybe { meshMessage ->
                Maybe.create { emitter: MaybeEmitter<CloudMeshMessage> ->
                    if (meshMessage.data.isEmpty()) {
                        emitter.onComplete()
                    } else {
                        emitter.onSuccess(meshMessage)
                    }
                }
            }

    /**
     * subscribeOn puts the subscription, and so the REST call, on the io scheduler; the
     * Completable overload below covers calls that return no value.
     */
    private fun <T> Observable<T>.executeInBackground() = subscribeOn(Schedulers.io())

    private fun Completable.executeInBackground() = subscribeOn(Schedulers.io())

    /**
     * observeOn delivers items, completion and errors on the Android main thread; the Completable
     * overload does the same.
     */
    private fun <T> Observable<T>.notifyOnMainThread() = observeOn(AndroidSchedulers.mainThread())

    private fun Completable.notifyOnMainThread() = observeOn(AndroidSchedulers.mainThread())

    private val HEX_CHARS: CharArray = "0123456789abcdef".toCharArray()

    // Lower-case hex, two characters per byte
    fun ByteArray.toHexString(): String {
        var result = ""
        forEach {
            val octet = it.toInt()
            // toInt sign-extends, so byte 0xFF becomes -1, but the masks keep both indexes in
            // 0..15: (-1 and 0xF0) ushr 4 = 15 and -1 and 0x0F = 15, giving "ff".
            val firstIndex = (octet and 0xF0).ushr(4)
            val secondIndex = octet and 0x0F
            result += HEX_CHARS[firstIndex].toString() + HEX_CHARS[secondIndex]
        }
        return result
    }
}
