/*
 * Supplies Dagger with a CloudApiFactory built from a Gson instance and three header interceptors:
 * content type, user agent and authorization. Each input comes from its own provider when get
 * runs.
 */
package com.estimote.cloud_plugin.common;

import com.google.gson.Gson;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CloudApiFactory_Factory implements Factory<CloudApiFactory> {
  private final Provider<Gson> gsonProvider;

  private final Provider<ContentTypeHeaderInterceptor> contentTypeHeaderProvider;

  private final Provider<UserAgentHeaderInterceptor> userAgentHeaderProvider;

  private final Provider<AuthorizationHeaderInterceptor> authorizationHeaderProvider;

  public CloudApiFactory_Factory(Provider<Gson> gsonProvider, Provider<ContentTypeHeaderInterceptor> contentTypeHeaderProvider, Provider<UserAgentHeaderInterceptor> userAgentHeaderProvider, Provider<AuthorizationHeaderInterceptor> authorizationHeaderProvider) {
    this.gsonProvider = gsonProvider;
    this.contentTypeHeaderProvider = contentTypeHeaderProvider;
    this.userAgentHeaderProvider = userAgentHeaderProvider;
    this.authorizationHeaderProvider = authorizationHeaderProvider;
  }

  @Override
  public CloudApiFactory get() {
    // Arguments follow the CloudApiFactory constructor order: Gson first, then the content type,
    // user agent and authorization interceptors. The component leaves the interceptor providers
    // unscoped, so each call here also builds new interceptors.
    return new CloudApiFactory(gsonProvider.get(), contentTypeHeaderProvider.get(), userAgentHeaderProvider.get(), authorizationHeaderProvider.get());
  }

  public static Factory<CloudApiFactory> create(Provider<Gson> gsonProvider, Provider<ContentTypeHeaderInterceptor> contentTypeHeaderProvider, Provider<UserAgentHeaderInterceptor> userAgentHeaderProvider, Provider<AuthorizationHeaderInterceptor> authorizationHeaderProvider) {
    return new CloudApiFactory_Factory(gsonProvider, contentTypeHeaderProvider, userAgentHeaderProvider, authorizationHeaderProvider);
  }
}
