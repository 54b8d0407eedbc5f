/*
 * Supplies the application Context by calling
 * ManagementCloudModule.provideApplicationContext$cloud_plugin_release and rejecting a null
 * result.
 */
package com.estimote.cloud_plugin.management.internal.dagger;

import android.content.Context;

import dagger.internal.Factory;

public final class ManagementCloudModule_ProvideApplicationContext$cloud_plugin_releaseFactory implements Factory<Context> {
  private final ManagementCloudModule module;

  public ManagementCloudModule_ProvideApplicationContext$cloud_plugin_releaseFactory(ManagementCloudModule module) {
    this.module = module;
  }

  @Override
  public Context get() {  
    Context provided = module.provideApplicationContext$cloud_plugin_release();
    // A null Context throws NullPointerException because the binding is not @Nullable, so
    // SharedPreferencesProvider never receives null through this path. The component caches the
    // first successful result.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<Context> create(ManagementCloudModule module) {  
    return new ManagementCloudModule_ProvideApplicationContext$cloud_plugin_releaseFactory(module);
  }
}
