/*
 * Produces the ManagementCloud, the component's final output. It resolves a ManagementCloudRestApi
 * from its provider and passes it to the module's provideCloudManager$cloud_plugin_release method.
 * The component wraps this factory and the rest API provider in DoubleCheck, so each component
 * holds one of each.
 */
package com.estimote.cloud_plugin.management.internal.dagger;

import com.estimote.cloud_plugin.management.internal.rest.ManagementCloudRestApi;
import com.estimote.internal_plugins_api.cloud.management.ManagementCloud;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ManagementCloudModule_ProvideCloudManager$cloud_plugin_releaseFactory implements Factory<ManagementCloud> {
  private final ManagementCloudModule module;

  private final Provider<ManagementCloudRestApi> restApiManagementProvider;

  public ManagementCloudModule_ProvideCloudManager$cloud_plugin_releaseFactory(ManagementCloudModule module, Provider<ManagementCloudRestApi> restApiManagementProvider) {
    this.module = module;
    this.restApiManagementProvider = restApiManagementProvider;
  }

  @Override
  public ManagementCloud get() {  
    // The rest API is resolved before the module method runs, so a failure anywhere in the rest
    // API chain surfaces from this get call. A null ManagementCloud throws NullPointerException.
    ManagementCloud provided = module.provideCloudManager$cloud_plugin_release(restApiManagementProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<ManagementCloud> create(ManagementCloudModule module, Provider<ManagementCloudRestApi> restApiManagementProvider) {  
    return new ManagementCloudModule_ProvideCloudManager$cloud_plugin_releaseFactory(module, restApiManagementProvider);
  }
}
