/*
 * Custom scope annotation retained at runtime. Within one component, bindings marked with it are
 * created once and shared.
 */
package com.estimote.cloud_plugin.proximity.dagger

import javax.inject.Scope

@Scope
@Retention(AnnotationRetention.RUNTIME)
internal annotation class ProximityCloudScope
