/*
 * Produces Gson by taking a GsonFactory from its provider and passing it to the module's
 * provideGson method; a null result becomes a NullPointerException with a fixed message. The
 * GsonFactory is requested inside get, not in the constructor, so creating this factory does no
 * work, and each get asks the provider again.
 */
package com.estimote.cloud_plugin.proximity.dagger;

import com.estimote.cloud_plugin.common.GsonFactory;
import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ProximityCloudModule_ProvideGson$cloud_plugin_releaseFactory
    implements Factory<Gson> {
  private final ProximityCloudModule module;

  private final Provider<GsonFactory> gsonFactoryProvider;

  public ProximityCloudModule_ProvideGson$cloud_plugin_releaseFactory(
      ProximityCloudModule module, Provider<GsonFactory> gsonFactoryProvider) {
    this.module = module;
    this.gsonFactoryProvider = gsonFactoryProvider;
  }

  @Override
  public Gson get() {
    return Preconditions.checkNotNull(
        module.provideGson$cloud_plugin_release(gsonFactoryProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Gson> create(
      ProximityCloudModule module, Provider<GsonFactory> gsonFactoryProvider) {
    return new ProximityCloudModule_ProvideGson$cloud_plugin_releaseFactory(
        module, gsonFactoryProvider);
  }
}
