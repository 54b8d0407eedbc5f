/*
 * Builds the SharedPreferencesProvider by resolving the application Context and passing it to the
 * module's provideSharedPreferencesProvider$cloud_plugin_release method. In the component, the
 * authorization header interceptor uses the result.
 */
package com.estimote.cloud_plugin.management.internal.dagger;

import android.content.Context;

import com.estimote.cloud_plugin.common.SharedPreferencesProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ManagementCloudModule_ProvideSharedPreferencesProvider$cloud_plugin_releaseFactory implements Factory<SharedPreferencesProvider> {
  private final ManagementCloudModule module;

  private final Provider<Context> contextProvider;

  public ManagementCloudModule_ProvideSharedPreferencesProvider$cloud_plugin_releaseFactory(ManagementCloudModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public SharedPreferencesProvider get() {  
    // The Context is resolved first, so a null Context fails inside its own provider before this
    // module method is reached. A null SharedPreferencesProvider fails here with
    // NullPointerException.
    SharedPreferencesProvider provided = module.provideSharedPreferencesProvider$cloud_plugin_release(contextProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<SharedPreferencesProvider> create(ManagementCloudModule module, Provider<Context> contextProvider) {  
    return new ManagementCloudModule_ProvideSharedPreferencesProvider$cloud_plugin_releaseFactory(module, contextProvider);
  }
}
