/*
 * Builds the ProximityCloudRestApi by fetching a CloudApiFactory from its provider and handing it
 * to the module's provideCloudRestApi method, then null-checking the result. The provider is
 * stored rather than a CloudApiFactory, so no CloudApiFactory is obtained until get runs, and each
 * get asks that provider again. The component wraps this factory in DoubleCheck, so that request
 * happens once.
 */
package com.estimote.cloud_plugin.proximity.dagger;

import com.estimote.cloud_plugin.common.CloudApiFactory;
import com.estimote.cloud_plugin.proximity.rest.ProximityCloudRestApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ProximityCloudModule_ProvideCloudRestApi$cloud_plugin_releaseFactory
    implements Factory<ProximityCloudRestApi> {
  private final ProximityCloudModule module;

  private final Provider<CloudApiFactory> cloudApiFactoryProvider;

  public ProximityCloudModule_ProvideCloudRestApi$cloud_plugin_releaseFactory(
      ProximityCloudModule module, Provider<CloudApiFactory> cloudApiFactoryProvider) {
    this.module = module;
    this.cloudApiFactoryProvider = cloudApiFactoryProvider;
  }

  @Override
  public ProximityCloudRestApi get() {
    return Preconditions.checkNotNull(
        module.provideCloudRestApi$cloud_plugin_release(cloudApiFactoryProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ProximityCloudRestApi> create(
      ProximityCloudModule module, Provider<CloudApiFactory> cloudApiFactoryProvider) {
    return new ProximityCloudModule_ProvideCloudRestApi$cloud_plugin_releaseFactory(
        module, cloudApiFactoryProvider);
  }
}
