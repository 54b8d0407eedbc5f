/*
 * Gets the shared Gson by passing a GsonFactory from its provider to the module's
 * provideGson$cloud_plugin_release method.
 */
package com.estimote.cloud_plugin.management.internal.dagger;

import com.estimote.cloud_plugin.common.GsonFactory;
import com.google.gson.Gson;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ManagementCloudModule_ProvideGson$cloud_plugin_releaseFactory implements Factory<Gson> {
  private final ManagementCloudModule module;

  private final Provider<GsonFactory> gsonFactoryProvider;

  public ManagementCloudModule_ProvideGson$cloud_plugin_releaseFactory(ManagementCloudModule module, Provider<GsonFactory> gsonFactoryProvider) {
    this.module = module;
    this.gsonFactoryProvider = gsonFactoryProvider;
  }

  @Override
  public Gson get() {  
    // GsonFactory_Factory returns a new GsonFactory on each get. The component caches this
    // factory's result, so a GsonFactory is only built until the first call succeeds. A null Gson
    // throws NullPointerException.
    Gson provided = module.provideGson$cloud_plugin_release(gsonFactoryProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<Gson> create(ManagementCloudModule module, Provider<GsonFactory> gsonFactoryProvider) {  
    return new ManagementCloudModule_ProvideGson$cloud_plugin_releaseFactory(module, gsonFactoryProvider);
  }
}
