/*
 * Wraps a single device identifier string as a typed value.
 */
package com.estimote.internal_plugins_api.cloud.management

data class CloudDeviceId(val id: String)
