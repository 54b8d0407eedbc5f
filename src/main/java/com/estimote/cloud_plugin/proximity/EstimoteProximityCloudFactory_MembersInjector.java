/*
 * Fills the proximityCloud field of an EstimoteProximityCloudFactory from a Provider stored at
 * construction. Each injectMembers call asks that provider again, so whether targets share an
 * instance depends on the provider, not on this class. A null target is rejected before the
 * provider is touched.
 */
package com.estimote.cloud_plugin.proximity;

import com.estimote.internal_plugins_api.cloud.proximity.ProximityCloud;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class EstimoteProximityCloudFactory_MembersInjector implements MembersInjector<EstimoteProximityCloudFactory> {
  private final Provider<ProximityCloud> proximityCloudProvider;

  public EstimoteProximityCloudFactory_MembersInjector(Provider<ProximityCloud> proximityCloudProvider) {
    this.proximityCloudProvider = proximityCloudProvider;
  }

  public static MembersInjector<EstimoteProximityCloudFactory> create(Provider<ProximityCloud> proximityCloudProvider) {
    return new EstimoteProximityCloudFactory_MembersInjector(proximityCloudProvider);
  }

  @Override
  public void injectMembers(EstimoteProximityCloudFactory instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.proximityCloud = proximityCloudProvider.get();
  }
}
