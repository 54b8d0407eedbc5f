/*
 * Creates the ProximityCloud by getting a ProximityCloudRestApi from its provider and passing it
 * to the module's provideProximityCloud method, rejecting a null result with NullPointerException.
 * Asking the REST API provider first means the whole chain behind it, from CloudApiFactory and the
 * interceptors to Gson and credentials, is resolved only at this point; the component wraps both
 * this factory and the REST API provider in DoubleCheck, so that chain runs once.
 */
package com.estimote.cloud_plugin.proximity.dagger;

import com.estimote.cloud_plugin.proximity.rest.ProximityCloudRestApi;
import com.estimote.internal_plugins_api.cloud.proximity.ProximityCloud;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ProximityCloudModule_ProvideProximityCloud$cloud_plugin_releaseFactory
    implements Factory<ProximityCloud> {
  private final ProximityCloudModule module;

  private final Provider<ProximityCloudRestApi> proximityCloudRestApiProvider;

  public ProximityCloudModule_ProvideProximityCloud$cloud_plugin_releaseFactory(
      ProximityCloudModule module,
      Provider<ProximityCloudRestApi> proximityCloudRestApiProvider) {
    this.module = module;
    this.proximityCloudRestApiProvider = proximityCloudRestApiProvider;
  }

  @Override
  public ProximityCloud get() {
    return Preconditions.checkNotNull(
        module.provideProximityCloud$cloud_plugin_release(proximityCloudRestApiProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ProximityCloud> create(
      ProximityCloudModule module,
      Provider<ProximityCloudRestApi> proximityCloudRestApiProvider) {
    return new ProximityCloudModule_ProvideProximityCloud$cloud_plugin_releaseFactory(
        module, proximityCloudRestApiProvider);
  }
}
