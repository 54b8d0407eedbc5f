/*
 * Produces the CloudUserAgentProvider by pulling a CharsetEncoder from its provider and passing it
 * to the module's provideUserAgentProvider method, then rejecting null with a
 * NullPointerException. The encoder provider is read inside get, so each call takes whatever that
 * provider returns at that moment. In the component both the encoder and this result are cached,
 * so one encoder goes into the one user-agent provider that is built.
 */
package com.estimote.cloud_plugin.proximity.dagger;

import com.estimote.cloud_plugin.common.CloudUserAgentProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.nio.charset.CharsetEncoder;

import javax.inject.Provider;

public final class ProximityCloudModule_ProvideUserAgentProvider$cloud_plugin_releaseFactory
    implements Factory<CloudUserAgentProvider> {
  private final ProximityCloudModule module;

  private final Provider<CharsetEncoder> asciiEncoderProvider;

  public ProximityCloudModule_ProvideUserAgentProvider$cloud_plugin_releaseFactory(
      ProximityCloudModule module, Provider<CharsetEncoder> asciiEncoderProvider) {
    this.module = module;
    this.asciiEncoderProvider = asciiEncoderProvider;
  }

  @Override
  public CloudUserAgentProvider get() {
    return Preconditions.checkNotNull(
        module.provideUserAgentProvider$cloud_plugin_release(asciiEncoderProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<CloudUserAgentProvider> create(
      ProximityCloudModule module, Provider<CharsetEncoder> asciiEncoderProvider) {
    return new ProximityCloudModule_ProvideUserAgentProvider$cloud_plugin_releaseFactory(
        module, asciiEncoderProvider);
  }
}
