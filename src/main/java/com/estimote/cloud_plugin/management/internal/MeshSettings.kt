/*
 * Wraps the advertiser settings nested inside a settings version update.
 */
package com.estimote.cloud_plugin.management.internal

internal data class MeshSettings(
        val advertisers: MeshAdvertiser
)
