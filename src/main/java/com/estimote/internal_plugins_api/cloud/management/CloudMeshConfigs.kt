/*
 * Groups several mesh configurations into one value that holds a list.
 */
package com.estimote.internal_plugins_api.cloud.management

data class CloudMeshConfigs(val cloudMeshConfigs: List<CloudMeshConfig>)
