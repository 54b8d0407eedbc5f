/*
 * Wraps a nullable Long mesh identifier, compared by value as a data class.
 */
package com.estimote.cloud_plugin.management.internal.dagger.model

internal data class MeshId(val meshId: Long?)
