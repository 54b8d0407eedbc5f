/*
 * Holds mutable cloud endpoint settings and joins them into one "base:port" string.
 */
package com.estimote.cloud_plugin

internal object CloudManagerConfiguration {

    var cloudEndpointBaseURL = "https://cloud.example"
    var cloudEndpointPort = "443"

    fun getCloudEndpoint(): String = "$cloudEndpointBaseURL:$cloudEndpointPort"
}
