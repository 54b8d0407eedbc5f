/*
 * Dagger scope that makes bindings single per ManagementCloudComponent instance.
 */
package com.estimote.cloud_plugin.management.internal.dagger

import javax.inject.Scope

@Scope
@Retention(AnnotationRetention.RUNTIME)
internal annotation class ManagementCloudScope
