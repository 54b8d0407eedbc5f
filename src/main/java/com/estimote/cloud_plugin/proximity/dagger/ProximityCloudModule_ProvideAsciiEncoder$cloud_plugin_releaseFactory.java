/*
 * Hands out the module's CharsetEncoder, calling provideAsciiEncoder afresh on each get and
 * throwing NullPointerException if it returns null. A CharsetEncoder keeps internal state, which
 * matters because the component caches one encoder and passes it to the user-agent provider.
 */
package com.estimote.cloud_plugin.proximity.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.nio.charset.CharsetEncoder;

public final class ProximityCloudModule_ProvideAsciiEncoder$cloud_plugin_releaseFactory
    implements Factory<CharsetEncoder> {
  private final ProximityCloudModule module;

  public ProximityCloudModule_ProvideAsciiEncoder$cloud_plugin_releaseFactory(
      ProximityCloudModule module) {
    this.module = module;
  }

  @Override
  public CharsetEncoder get() {
    return Preconditions.checkNotNull(
        module.provideAsciiEncoder$cloud_plugin_release(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<CharsetEncoder> create(ProximityCloudModule module) {
    return new ProximityCloudModule_ProvideAsciiEncoder$cloud_plugin_releaseFactory(module);
  }
}
