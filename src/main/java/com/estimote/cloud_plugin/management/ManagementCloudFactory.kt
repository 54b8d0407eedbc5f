/*
 * Builds a ManagementCloud through a Dagger component: the constructor passes the context, the
 * configured cloud endpoint, SDK info and credentials to ManagementCloudModule, and the built
 * component injects the result into managementCloud.
 */
package com.estimote.cloud_plugin.management

import android.content.Context
import com.estimote.cloud_plugin.CloudManagerConfiguration
import com.estimote.cloud_plugin.management.internal.dagger.DaggerManagementCloudComponent
import com.estimote.cloud_plugin.management.internal.dagger.ManagementCloudModule
import com.estimote.internal_plugins_api.cloud.CloudCredentials
import com.estimote.internal_plugins_api.cloud.CloudSdkInfo
import com.estimote.internal_plugins_api.cloud.management.ManagementCloud
import javax.inject.Inject

class ManagementCloudFactory(applicationContext: Context, cloudManagerConfiguration: CloudManagerConfiguration, cloudSdkInfo: CloudSdkInfo, cloudCredentials: CloudCredentials) {

    /**
     * Set by inject in the init block, so it is ready before create can be called.
     */
    @Inject internal lateinit var managementCloud: ManagementCloud

    init {
            DaggerManagementCloudComponent.builder()
                    .managementCloudModule(
                            ManagementCloudModule(applicationContext, cloudManagerConfiguration.cloudEndpoint, cloudSdkInfo, cloudCredentials)
                    )
                    .build()
                    .inject(this)
    }

    /**
     * Returns the same injected instance on every call.
     */
    fun create() = managementCloud
}
