/*
 * Makes a SharedPreferencesProvider by asking the Context provider for a Context and passing it to
 * the module's provideSharedPreferencesProvider method, then null-checking the result. The Context
 * is fetched on each get; with the component's checked Context factory, a null Context from the
 * module fails there with NullPointerException before this module method runs.
 */
package com.estimote.cloud_plugin.proximity.dagger;

import android.content.Context;

import com.estimote.cloud_plugin.common.SharedPreferencesProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ProximityCloudModule_ProvideSharedPreferencesProvider$cloud_plugin_releaseFactory
    implements Factory<SharedPreferencesProvider> {
  private final ProximityCloudModule module;

  private final Provider<Context> contextProvider;

  public ProximityCloudModule_ProvideSharedPreferencesProvider$cloud_plugin_releaseFactory(
      ProximityCloudModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public SharedPreferencesProvider get() {
    return Preconditions.checkNotNull(
        module.provideSharedPreferencesProvider$cloud_plugin_release(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SharedPreferencesProvider>
      create(ProximityCloudModule module, Provider<Context> contextProvider) {
    return new ProximityCloudModule_ProvideSharedPreferencesProvider$cloud_plugin_releaseFactory(
        module, contextProvider);
  }
}
