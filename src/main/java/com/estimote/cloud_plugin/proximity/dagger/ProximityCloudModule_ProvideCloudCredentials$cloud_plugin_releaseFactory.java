/*
 * Returns the CloudCredentials from the module's provideCloudCredentials method, checked so a null
 * becomes a NullPointerException instead of reaching callers. It takes no other dependencies; the
 * component wraps it in DoubleCheck and feeds the cached credentials to every
 * AuthorizationHeaderInterceptor it builds.
 */
package com.estimote.cloud_plugin.proximity.dagger;

import com.estimote.internal_plugins_api.cloud.CloudCredentials;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProximityCloudModule_ProvideCloudCredentials$cloud_plugin_releaseFactory
    implements Factory<CloudCredentials> {
  private final ProximityCloudModule module;

  public ProximityCloudModule_ProvideCloudCredentials$cloud_plugin_releaseFactory(
      ProximityCloudModule module) {
    this.module = module;
  }

  @Override
  public CloudCredentials get() {
    return Preconditions.checkNotNull(
        module.provideCloudCredentials$cloud_plugin_release(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<CloudCredentials> create(ProximityCloudModule module) {
    return new ProximityCloudModule_ProvideCloudCredentials$cloud_plugin_releaseFactory(module);
  }
}
