/*
 * Pairs a numeric mesh identifier with the device identifiers it lists.
 */
package com.estimote.internal_plugins_api.cloud.management

data class CloudMeshConfig(val meshId: Long, val deviceIds: List<String>)
