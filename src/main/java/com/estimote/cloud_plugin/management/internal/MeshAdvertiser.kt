/*
 * Data class holding a mesh array of MeshData entries.
 */
package com.estimote.cloud_plugin.management.internal

internal data class MeshAdvertiser(
        val mesh: Array<MeshData>

)
