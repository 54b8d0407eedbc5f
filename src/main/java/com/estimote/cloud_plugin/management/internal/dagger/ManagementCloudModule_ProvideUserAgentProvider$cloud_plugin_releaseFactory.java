/*
 * Creates the CloudUserAgentProvider by resolving a CharsetEncoder and passing it to the module's
 * provideUserAgentProvider$cloud_plugin_release method. Every user agent header interceptor the
 * component builds shares the result.
 */
package com.estimote.cloud_plugin.management.internal.dagger;

import com.estimote.cloud_plugin.common.CloudUserAgentProvider;

import dagger.internal.Factory;

import java.nio.charset.CharsetEncoder;

import javax.inject.Provider;

public final class ManagementCloudModule_ProvideUserAgentProvider$cloud_plugin_releaseFactory implements Factory<CloudUserAgentProvider> {
  private final ManagementCloudModule module;

  private final Provider<CharsetEncoder> asciiEncoderProvider;

  public ManagementCloudModule_ProvideUserAgentProvider$cloud_plugin_releaseFactory(ManagementCloudModule module, Provider<CharsetEncoder> asciiEncoderProvider) {
    this.module = module;
    this.asciiEncoderProvider = asciiEncoderProvider;
  }

  @Override
  public CloudUserAgentProvider get() {  
    // The encoder provider is asked on every get, but the component wraps both it and this factory
    // in DoubleCheck, so each component holds one encoder and one user agent provider. A null
    // result throws NullPointerException.
    CloudUserAgentProvider provided = module.provideUserAgentProvider$cloud_plugin_release(asciiEncoderProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<CloudUserAgentProvider> create(ManagementCloudModule module, Provider<CharsetEncoder> asciiEncoderProvider) {  
    return new ManagementCloudModule_ProvideUserAgentProvider$cloud_plugin_releaseFactory(module, asciiEncoderProvider);
  }
}
