/*
 * Fetches proximity attachments for all devices from the REST API and turns them into a map keyed
 * by device id, handed out as an RxJava Single. The list goes through two filters, then the
 * conversion to a map, then scheduler setup. The upstream call is subscribed on the IO scheduler
 * and results are observed on the Android main thread.
 */
package com.estimote.cloud_plugin.proximity

import com.estimote.cloud_plugin.proximity.rest.ProximityCloudRestApi
import com.estimote.internal_plugins_api.cloud.proximity.ProximityAttachment
import com.estimote.internal_plugins_api.cloud.proximity.ProximityCloud
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

internal class EstimoteProximityCloud(private val proximityCloudRestApi: ProximityCloudRestApi)
    : ProximityCloud {

    /**
     * Nothing runs until a caller subscribes. Filtering happens before mapping, so entries with an
     * empty id or no attachment never reach the map.
     */
    override fun getDeviceIdToProximityAttachmentMapping(): Single<Map<String, ProximityAttachment>> {
        return proximityCloudRestApi.getProximityAttachmentsForAllDevices()
                .filterInvalidIdentifiers()
                .filterNullAttachments()
                .proximityAttachmentsToMap()
                .executeInBackground()
                .notifyOnMainThread()
    }

    /**
     * associate keeps the last attachment when two share a device id: two entries for "a" yield
     * one map entry holding the later one.
     */
    private fun Single<List<ProximityAttachment>>.proximityAttachmentsToMap(): Single<Map<String, ProximityAttachment>> {
        return this.map {
            it.associate { attachment ->
                Pair(attachment.deviceId, attachment)
            }
        }
    }

    private fun Single<List<ProximityAttachment>>.filterInvalidIdentifiers(): Single<List<ProximityAttachment>> {
        return this.map { list ->
            list.filter { attachment ->
                attachment.deviceId.isNotEmpty()
            }
        }
    }

    private fun Single<List<ProximityAttachment>>.filterNullAttachments(): Single<List<ProximityAttachment>> {
        return this.map { list ->
            list.filter { it.hasAttachment() }
        }
    }

    /**
     * subscribeOn decides where the upstream REST call runs, wherever it sits in the chain.
     */
    private fun <T> Single<T>.executeInBackground(): Single<T> {
        return this.subscribeOn(Schedulers.io())
    }

    private fun <T> Single<T>.notifyOnMainThread(): Single<T> {
        return this.observeOn(AndroidSchedulers.mainThread())
    }
}
