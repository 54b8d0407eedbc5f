/*
 * Delivers the CharsetEncoder from ManagementCloudModule.provideAsciiEncoder$cloud_plugin_release,
 * which the component passes into the user agent provider.
 */
package com.estimote.cloud_plugin.management.internal.dagger;

import dagger.internal.Factory;

import java.nio.charset.CharsetEncoder;

public final class ManagementCloudModule_ProvideAsciiEncoder$cloud_plugin_releaseFactory implements Factory<CharsetEncoder> {
  private final ManagementCloudModule module;

  public ManagementCloudModule_ProvideAsciiEncoder$cloud_plugin_releaseFactory(ManagementCloudModule module) {
    this.module = module;
  }

  @Override
  public CharsetEncoder get() {  
    CharsetEncoder provided = module.provideAsciiEncoder$cloud_plugin_release();
    // A null encoder fails here with NullPointerException before it reaches the user agent
    // provider. The check runs on each get, though the component's DoubleCheck keeps the first
    // successful result.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<CharsetEncoder> create(ManagementCloudModule module) {  
    return new ManagementCloudModule_ProvideAsciiEncoder$cloud_plugin_releaseFactory(module);
  }
}
