/*
 * Fetches a map from device id strings to their proximity attachments as one Single.
 */
package com.estimote.internal_plugins_api.cloud.proximity

import io.reactivex.Single

interface ProximityCloud {
    fun getDeviceIdToProximityAttachmentMapping(): Single<Map<String, ProximityAttachment>>
}
