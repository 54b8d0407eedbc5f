/*
 * Declares the reactive cloud calls for device commands, mesh configurations and messages,
 * settings-version updates and confirmations, and mesh scan reports. Calls returning Completable
 * signal only completion or failure, while Observable calls emit the response objects.
 */
package com.estimote.internal_plugins_api.cloud.management

import io.reactivex.Completable
import io.reactivex.Observable

interface ManagementCloud {

    fun getCommandsForDevice(deviceId: CloudDeviceId): Observable<CloudCommands>

    fun confirmCommands(deviceId: CloudDeviceId, cloudCommands: CloudCommands): Completable

    fun deleteCommands(deviceId: CloudDeviceId): Completable

    fun getMeshesList(): Observable<List<CloudMeshConfig>>

    fun getMeshMessageForDevice(deviceId: CloudDeviceId): Observable<CloudMeshMessage>

    fun putMeshMessageBuffer(cloudMessage: CloudMeshMessage): Completable

    /**
     * Takes the device id as a plain String, unlike the CloudDeviceId used by the command and
     * mesh-message calls.
     */
    fun updateSettingsVersion(deviceId: String, cloudMessage: CloudMeshMessage): Observable<CloudMeshMessage>

    fun confirmMeshSettings(confirmationRequests: List<MeshSettingsConfirmationRequest>): Observable<MeshSettingsConfirmationResponse>

    fun getMeshSettingsVersion(meshId: Long): Observable<CloudMeshSettingsVersion>

    fun sendMeshScanReport(meshScanReport: MeshScanReport): Observable<MeshScanReportResponse>

    enum class RequestStatus {
        COMPLETE
    }
}
