/*
 * Gets CloudCredentials from the module's provideCloudCredentials$cloud_plugin_release method,
 * which takes no inputs, for the authorization header interceptor.
 */
package com.estimote.cloud_plugin.management.internal.dagger;

import com.estimote.internal_plugins_api.cloud.CloudCredentials;

import dagger.internal.Factory;

public final class ManagementCloudModule_ProvideCloudCredentials$cloud_plugin_releaseFactory implements Factory<CloudCredentials> {
  private final ManagementCloudModule module;

  public ManagementCloudModule_ProvideCloudCredentials$cloud_plugin_releaseFactory(ManagementCloudModule module) {
    this.module = module;
  }

  @Override
  public CloudCredentials get() {  
    CloudCredentials provided = module.provideCloudCredentials$cloud_plugin_release();
    // If the module returns null, this throws NullPointerException, so
    // AuthorizationHeaderInterceptor is never built with null credentials through this path.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<CloudCredentials> create(ManagementCloudModule module) {  
    return new ManagementCloudModule_ProvideCloudCredentials$cloud_plugin_releaseFactory(module);
  }
}
