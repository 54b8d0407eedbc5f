/*
 * Supplies the Basic Authorization token for app credentials, computing it on first access and
 * reusing it after that. For example, appId "a" and appToken "b" encode "a:b" to "YTpi".
 */
package com.estimote.cloud_plugin.common

import com.estimote.internal_plugins_api.cloud.CloudCredentials
import okio.ByteString

internal class EstimoteCloudCredentials(appId: String,
                                        appToken: String) : CloudCredentials {

    /**
     * Base64 of "appId:appToken", in Basic Authorization format.
     */
    override val basicAuthorisation: String by lazy {
        val toEncodeString = "$appId:$appToken"
        ByteString.encodeUtf8(toEncodeString).base64()
    }
}
