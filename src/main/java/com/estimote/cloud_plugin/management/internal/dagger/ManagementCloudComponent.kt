/*
 * Dagger component, limited to ManagementCloudScope, that fills ManagementCloudFactory's injected
 * members from the providers in ManagementCloudModule.
 */
package com.estimote.cloud_plugin.management.internal.dagger

import com.estimote.cloud_plugin.management.ManagementCloudFactory

import dagger.Component

@ManagementCloudScope
@Component(modules = [ManagementCloudModule::class])
internal interface ManagementCloudComponent {
    fun inject(managementCloudFactory: ManagementCloudFactory)
}
