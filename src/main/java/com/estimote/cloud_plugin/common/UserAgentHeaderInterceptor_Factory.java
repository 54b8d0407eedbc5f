/*
 * Builds a UserAgentHeaderInterceptor around the CloudUserAgentProvider taken from its single
 * provider.
 */
package com.estimote.cloud_plugin.common;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UserAgentHeaderInterceptor_Factory implements Factory<UserAgentHeaderInterceptor> {
  private final Provider<CloudUserAgentProvider> userAgentProvider;

  public UserAgentHeaderInterceptor_Factory(Provider<CloudUserAgentProvider> userAgentProvider) {
    this.userAgentProvider = userAgentProvider;
  }

  @Override
  public UserAgentHeaderInterceptor get() {
    // Builds a new interceptor on every call. In the component the wrapped provider is
    // DoubleCheck-cached, so all interceptors built there share one CloudUserAgentProvider.
    return new UserAgentHeaderInterceptor(userAgentProvider.get());
  }

  public static Factory<UserAgentHeaderInterceptor> create(Provider<CloudUserAgentProvider> userAgentProvider) {
    return new UserAgentHeaderInterceptor_Factory(userAgentProvider);
  }
}
