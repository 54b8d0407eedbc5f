/*
 * Dagger component scoped to ProximityCloudScope that uses ProximityCloudModule to inject fields
 * into EstimoteProximityCloudFactory.
 */
package com.estimote.cloud_plugin.proximity.dagger

import com.estimote.cloud_plugin.proximity.EstimoteProximityCloudFactory
import dagger.Component

@ProximityCloudScope
@Component(modules = [ProximityCloudModule::class])
internal interface ProximityCloudComponennt {
    fun inject(proximityCloudFactory: EstimoteProximityCloudFactory)
}
