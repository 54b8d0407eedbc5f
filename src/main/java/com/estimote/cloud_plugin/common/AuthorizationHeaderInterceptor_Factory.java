/*
 * Builds an AuthorizationHeaderInterceptor for Dagger from two providers, one for the
 * SharedPreferencesProvider and one for CloudCredentials, and resolves both each time get is
 * called.
 */
package com.estimote.cloud_plugin.common;

import com.estimote.internal_plugins_api.cloud.CloudCredentials;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AuthorizationHeaderInterceptor_Factory implements Factory<AuthorizationHeaderInterceptor> {
  private final Provider<SharedPreferencesProvider> sharedPreferencesProvider;

  private final Provider<CloudCredentials> cloudCredentialsProvider;

  public AuthorizationHeaderInterceptor_Factory(Provider<SharedPreferencesProvider> sharedPreferencesProvider, Provider<CloudCredentials> cloudCredentialsProvider) {
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    this.cloudCredentialsProvider = cloudCredentialsProvider;
  }

  @Override
  public AuthorizationHeaderInterceptor get() {
    // Each call pulls values from both providers and builds a new interceptor. Any sharing comes
    // from the providers passed in, and the component wraps both of them in DoubleCheck.
    return new AuthorizationHeaderInterceptor(sharedPreferencesProvider.get(), cloudCredentialsProvider.get());
  }

  public static Factory<AuthorizationHeaderInterceptor> create(Provider<SharedPreferencesProvider> sharedPreferencesProvider, Provider<CloudCredentials> cloudCredentialsProvider) {
    return new AuthorizationHeaderInterceptor_Factory(sharedPreferencesProvider, cloudCredentialsProvider);
  }
}
