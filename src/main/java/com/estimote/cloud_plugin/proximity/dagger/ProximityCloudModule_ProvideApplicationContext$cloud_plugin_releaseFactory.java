/*
 * Supplies the application Context by calling the module's provideApplicationContext method on
 * every get and turning a null result into a NullPointerException with a fixed message. Nothing is
 * cached here; the component wraps this factory in DoubleCheck, so the call happens once.
 */
package com.estimote.cloud_plugin.proximity.dagger;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProximityCloudModule_ProvideApplicationContext$cloud_plugin_releaseFactory
    implements Factory<Context> {
  private final ProximityCloudModule module;

  public ProximityCloudModule_ProvideApplicationContext$cloud_plugin_releaseFactory(
      ProximityCloudModule module) {
    this.module = module;
  }

  @Override
  public Context get() {
    return Preconditions.checkNotNull(
        module.provideApplicationContext$cloud_plugin_release(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Context> create(ProximityCloudModule module) {
    return new ProximityCloudModule_ProvideApplicationContext$cloud_plugin_releaseFactory(module);
  }
}
