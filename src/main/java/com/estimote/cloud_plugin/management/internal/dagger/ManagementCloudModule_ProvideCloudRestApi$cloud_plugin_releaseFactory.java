/*
 * Turns a CloudApiFactory from its provider into a ManagementCloudRestApi through the module's
 * provideCloudRestApi$cloud_plugin_release method.
 */
package com.estimote.cloud_plugin.management.internal.dagger;

import com.estimote.cloud_plugin.common.CloudApiFactory;
import com.estimote.cloud_plugin.management.internal.rest.ManagementCloudRestApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ManagementCloudModule_ProvideCloudRestApi$cloud_plugin_releaseFactory implements Factory<ManagementCloudRestApi> {
  private final ManagementCloudModule module;

  private final Provider<CloudApiFactory> cloudApiFactoryProvider;

  public ManagementCloudModule_ProvideCloudRestApi$cloud_plugin_releaseFactory(ManagementCloudModule module, Provider<CloudApiFactory> cloudApiFactoryProvider) {
    this.module = module;
    this.cloudApiFactoryProvider = cloudApiFactoryProvider;
  }

  @Override
  public ManagementCloudRestApi get() {  
    // Each get resolves a CloudApiFactory first, and that provider is unscoped, so every call
    // builds a new CloudApiFactory and new interceptors. The component's DoubleCheck wrapper
    // limits this to the first successful call. A null result throws NullPointerException.
    ManagementCloudRestApi provided = module.provideCloudRestApi$cloud_plugin_release(cloudApiFactoryProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<ManagementCloudRestApi> create(ManagementCloudModule module, Provider<CloudApiFactory> cloudApiFactoryProvider) {  
    return new ManagementCloudModule_ProvideCloudRestApi$cloud_plugin_releaseFactory(module, cloudApiFactoryProvider);
  }
}
