/*
 * Declares the Retrofit endpoints of the cloud management service, each returning an RxJava stream
 * that makes its HTTP request when subscribed. Device calls take the device identifier string,
 * while mesh calls take a numeric mesh id, and getDeviceMeshId is the only call here that maps one
 * to the other. The mesh message buffer is read with GET and acknowledged with PUT, and pending
 * device commands are fetched, confirmed and deleted through three separate requests.
 */
package com.estimote.cloud_plugin.management.internal.rest

import com.estimote.cloud_plugin.management.internal.MeshSettingsVersionUpdate
import com.estimote.cloud_plugin.management.internal.dagger.model.MeshId
import com.estimote.internal_plugins_api.cloud.management.BufferConfirmationMessage
import com.estimote.internal_plugins_api.cloud.management.CloudCommands
import com.estimote.internal_plugins_api.cloud.management.CloudMeshConfigs
import com.estimote.internal_plugins_api.cloud.management.CloudMeshMessageBody
import com.estimote.internal_plugins_api.cloud.management.CloudMeshSettingsVersion
import com.estimote.internal_plugins_api.cloud.management.ManagementCloud
import com.estimote.internal_plugins_api.cloud.management.MeshScanReport
import com.estimote.internal_plugins_api.cloud.management.MeshScanReportResponse
import com.estimote.internal_plugins_api.cloud.management.MeshSettingsConfirmationRequest
import com.estimote.internal_plugins_api.cloud.management.MeshSettingsConfirmationResponse
import io.reactivex.Completable
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

/** The REST API used to communicate with Cloud */
internal interface ManagementCloudRestApi {

    /**
     * The device record is decoded into a MeshId rather than a full device object.
     */
    @GET("v3/devices/{id}")
    fun getDeviceMeshId(@Path("id") id: String): Observable<MeshId>

    @GET("v3/mesh/{mesh_id}/message_buffer")
    fun getMeshMessage(@Path("mesh_id") id: Long): Observable<CloudMeshMessageBody>

    /**
     * Reads the same buffer endpoint as getMeshMessage and differs only in the type the body is
     * decoded into, so calling both makes two requests.
     */
    @GET("v3/mesh/{mesh_id}/message_buffer")
    fun getMeshSettingsVersion(@Path("mesh_id") meshId: Long): Observable<CloudMeshSettingsVersion>

    /**
     * As a Completable it emits no value: only the success or failure of the write reaches the
     * caller.
     */
    @PUT("v3/mesh/{mesh_id}/message_buffer")
    fun putMeshMessageBuffer(@Path("mesh_id") id: Long, @Body bufferConfirmationMessage: BufferConfirmationMessage): Completable

    @GET("v2/mesh")
    fun getMeshesList(): Observable<CloudMeshConfigs>

    @POST("/v3/devices/{id}")
    fun updateSettingsVersion(@Path("id") deviceId: String, @Body data: MeshSettingsVersionUpdate): Observable<ManagementCloud.RequestStatus>

    @POST("v3/devices/{id}/commands/confirm")
    fun confirmCommands(@Path("id") deviceId: String, @Body cloudCommands: CloudCommands): Completable

    @GET("v3/devices/{id}/commands")
    fun getCommandsForDevice(@Path("id") deviceId: String): Observable<CloudCommands>

    /**
     * Deleting is its own request; confirming commands does not remove them through any call shown
     * here.
     */
    @DELETE("v3/devices/{id}/commands")
    fun deleteCommands(@Path("id") deviceId: String): Completable

    /**
     * The whole list is sent as one JSON array, so several confirmations travel in a single
     * request.
     */
    @POST("v2/mesh/confirm")
    fun confirmMeshSettings(@Body confirmationRequests: List<MeshSettingsConfirmationRequest>): Observable<MeshSettingsConfirmationResponse>

    @POST("v3/asset_tracking/reports")
    fun sendMeshScanReport(@Body meshScanReport: MeshScanReport): Observable<MeshScanReportResponse>
}
