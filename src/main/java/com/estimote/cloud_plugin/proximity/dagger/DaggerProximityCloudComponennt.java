/*
 * Wires the proximity cloud object graph from one ProximityCloudModule and injects it into
 * EstimoteProximityCloudFactory instances. The Builder collects the module, build() creates the
 * component, and the constructor runs initialize once. That chains providers so Gson, user-agent
 * data, application context, shared preferences and credentials feed the header interceptors,
 * those feed CloudApiFactory, that feeds the REST API, and the REST API feeds ProximityCloud. Most
 * links are wrapped in DoubleCheck, so each is made once per component and then reused; inject is
 * the only instance method callers use after construction.
 */
package com.estimote.cloud_plugin.proximity.dagger;

import android.content.Context;

import com.estimote.cloud_plugin.common.AuthorizationHeaderInterceptor;
import com.estimote.cloud_plugin.common.AuthorizationHeaderInterceptor_Factory;
import com.estimote.cloud_plugin.common.CloudApiFactory;
import com.estimote.cloud_plugin.common.CloudApiFactory_Factory;
import com.estimote.cloud_plugin.common.CloudUserAgentProvider;
import com.estimote.cloud_plugin.common.ContentTypeHeaderInterceptor_Factory;
import com.estimote.cloud_plugin.common.GsonFactory_Factory;
import com.estimote.cloud_plugin.common.SharedPreferencesProvider;
import com.estimote.cloud_plugin.common.UserAgentHeaderInterceptor;
import com.estimote.cloud_plugin.common.UserAgentHeaderInterceptor_Factory;
import com.estimote.cloud_plugin.proximity.EstimoteProximityCloudFactory;
import com.estimote.cloud_plugin.proximity.EstimoteProximityCloudFactory_MembersInjector;
import com.estimote.cloud_plugin.proximity.rest.ProximityCloudRestApi;
import com.estimote.internal_plugins_api.cloud.CloudCredentials;
import com.estimote.internal_plugins_api.cloud.proximity.ProximityCloud;
import com.google.gson.Gson;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import java.nio.charset.CharsetEncoder;

import javax.inject.Provider;

public final class DaggerProximityCloudComponennt implements ProximityCloudComponennt {
  private Provider<Gson> provideGson$cloud_plugin_releaseProvider;

  private Provider<CharsetEncoder> provideAsciiEncoder$cloud_plugin_releaseProvider;

  private Provider<CloudUserAgentProvider> provideUserAgentProvider$cloud_plugin_releaseProvider;

  private Provider<UserAgentHeaderInterceptor> userAgentHeaderInterceptorProvider;

  private Provider<Context> provideApplicationContext$cloud_plugin_releaseProvider;

  private Provider<SharedPreferencesProvider> provideSharedPreferencesProvider$cloud_plugin_releaseProvider;

  private Provider<CloudCredentials> provideCloudCredentials$cloud_plugin_releaseProvider;

  private Provider<AuthorizationHeaderInterceptor> authorizationHeaderInterceptorProvider;

  private Provider<CloudApiFactory> cloudApiFactoryProvider;

  private Provider<ProximityCloudRestApi> provideCloudRestApi$cloud_plugin_releaseProvider;

  private Provider<ProximityCloud> provideProximityCloud$cloud_plugin_releaseProvider;

  private MembersInjector<EstimoteProximityCloudFactory> estimoteProximityCloudFactoryMembersInjector;

  private DaggerProximityCloudComponennt(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Assigns every provider field in dependency order: each create call reads fields set by earlier
   * statements, so moving a statement above the ones it depends on would pass a null provider into
   * a factory, which would then fail with a NullPointerException on its first get.
   */
  private void initialize(final Builder builder) {

    // DoubleCheck keeps the first value its inner factory returns, so the module's provide method
    // runs at most once per component even with concurrent callers.
    this.provideGson$cloud_plugin_releaseProvider =
        DoubleCheck.provider(
            ProximityCloudModule_ProvideGson$cloud_plugin_releaseFactory.create(
                builder.proximityCloudModule, GsonFactory_Factory.create()));

    this.provideAsciiEncoder$cloud_plugin_releaseProvider =
        DoubleCheck.provider(
            ProximityCloudModule_ProvideAsciiEncoder$cloud_plugin_releaseFactory.create(
                builder.proximityCloudModule));

    this.provideUserAgentProvider$cloud_plugin_releaseProvider =
        DoubleCheck.provider(
            ProximityCloudModule_ProvideUserAgentProvider$cloud_plugin_releaseFactory.create(
                builder.proximityCloudModule, provideAsciiEncoder$cloud_plugin_releaseProvider));

    // Not cached: each get builds a new UserAgentHeaderInterceptor, though all of them share the
    // single cached CloudUserAgentProvider.
    this.userAgentHeaderInterceptorProvider =
        UserAgentHeaderInterceptor_Factory.create(provideUserAgentProvider$cloud_plugin_releaseProvider);

    this.provideApplicationContext$cloud_plugin_releaseProvider =
        DoubleCheck.provider(
            ProximityCloudModule_ProvideApplicationContext$cloud_plugin_releaseFactory.create(
                builder.proximityCloudModule));

    this.provideSharedPreferencesProvider$cloud_plugin_releaseProvider =
        DoubleCheck.provider(
            ProximityCloudModule_ProvideSharedPreferencesProvider$cloud_plugin_releaseFactory
                .create(
                    builder.proximityCloudModule,
                    provideApplicationContext$cloud_plugin_releaseProvider));

    this.provideCloudCredentials$cloud_plugin_releaseProvider =
        DoubleCheck.provider(
            ProximityCloudModule_ProvideCloudCredentials$cloud_plugin_releaseFactory.create(
                builder.proximityCloudModule));

    // Also uncached; every interceptor it builds reads the same cached SharedPreferencesProvider
    // and CloudCredentials.
    this.authorizationHeaderInterceptorProvider =
        AuthorizationHeaderInterceptor_Factory.create(
            provideSharedPreferencesProvider$cloud_plugin_releaseProvider,
            provideCloudCredentials$cloud_plugin_releaseProvider);

    // CloudApiFactory is uncached too, but its only consumer here is the cached REST API provider
    // below, so it is requested at most once per component; ContentTypeHeaderInterceptor comes
    // straight from its factory without a field.
    this.cloudApiFactoryProvider =
        CloudApiFactory_Factory.create(
            provideGson$cloud_plugin_releaseProvider,
            ContentTypeHeaderInterceptor_Factory.create(),
            userAgentHeaderInterceptorProvider,
            authorizationHeaderInterceptorProvider);

    this.provideCloudRestApi$cloud_plugin_releaseProvider =
        DoubleCheck.provider(
            ProximityCloudModule_ProvideCloudRestApi$cloud_plugin_releaseFactory.create(
                builder.proximityCloudModule, cloudApiFactoryProvider));

    // Caching here means every EstimoteProximityCloudFactory injected by this component receives
    // the same ProximityCloud instance.
    this.provideProximityCloud$cloud_plugin_releaseProvider =
        DoubleCheck.provider(
            ProximityCloudModule_ProvideProximityCloud$cloud_plugin_releaseFactory.create(
                builder.proximityCloudModule, provideCloudRestApi$cloud_plugin_releaseProvider));

    this.estimoteProximityCloudFactoryMembersInjector =
        EstimoteProximityCloudFactory_MembersInjector.create(
            provideProximityCloud$cloud_plugin_releaseProvider);
  }

  /**
   * Sets the factory's proximityCloud field; a null argument makes the injector throw
   * NullPointerException before any provider is asked for a value.
   */
  @Override
  public void inject(EstimoteProximityCloudFactory estimoteProximityCloudFactory) {
    estimoteProximityCloudFactoryMembersInjector.injectMembers(estimoteProximityCloudFactory);
  }

  /**
   * Collects the single required module: build throws IllegalStateException if it was never set,
   * and the setter rejects null at once through checkNotNull, so a component never exists without
   * a module.
   */
  public static final class Builder {
    private ProximityCloudModule proximityCloudModule;

    private Builder() {}

    public ProximityCloudComponennt build() {
      if (proximityCloudModule == null) {
        throw new IllegalStateException(
            ProximityCloudModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerProximityCloudComponennt(this);
    }

    public Builder proximityCloudModule(ProximityCloudModule proximityCloudModule) {
      this.proximityCloudModule = Preconditions.checkNotNull(proximityCloudModule);
      return this;
    }
  }
}
