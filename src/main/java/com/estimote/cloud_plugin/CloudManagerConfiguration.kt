/*
 * Holds mutable cloud endpoint settings and joins them into one "base:port" string.
 */
package com.estimote.cloud_plugin

object CloudManagerConfiguration {

    var cloudEndpointBaseURL = "https://cloud.example"
    var cloudEndpointPort = "443"

    val cloudEndpoint: String get() = "$cloudEndpointBaseURL:$cloudEndpointPort"
}
