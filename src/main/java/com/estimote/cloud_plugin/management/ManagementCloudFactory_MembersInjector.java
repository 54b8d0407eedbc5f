/*
 * Fills the managementCloud field of an already constructed ManagementCloudFactory with the
 * ManagementCloud from the provider given at creation. The component's inject method goes through
 * this class.
 */
package com.estimote.cloud_plugin.management;

import com.estimote.internal_plugins_api.cloud.management.ManagementCloud;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ManagementCloudFactory_MembersInjector implements MembersInjector<ManagementCloudFactory> {
  private final Provider<ManagementCloud> managementCloudProvider;

  public ManagementCloudFactory_MembersInjector(Provider<ManagementCloud> managementCloudProvider) {
    this.managementCloudProvider = managementCloudProvider;
  }

  public static MembersInjector<ManagementCloudFactory> create(Provider<ManagementCloud> managementCloudProvider) {
    return new ManagementCloudFactory_MembersInjector(managementCloudProvider);
  }

  @Override
  public void injectMembers(ManagementCloudFactory instance) {
    // A null target fails with NullPointerException before the provider is asked, so no
    // ManagementCloud is built for a missing target.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.managementCloud = managementCloudProvider.get();
  }
}
