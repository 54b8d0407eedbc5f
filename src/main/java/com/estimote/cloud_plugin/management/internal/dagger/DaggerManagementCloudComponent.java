/*
 * Wires the management cloud object graph: the Builder requires a ManagementCloudModule,
 * initialize turns module methods and constructor factories into a chain of Providers, and inject
 * writes the resulting ManagementCloud into a ManagementCloudFactory. Data starts with the Gson,
 * ASCII encoder, application context and credentials from the module. It passes through the user
 * agent and authorization interceptors into a CloudApiFactory, then a ManagementCloudRestApi, and
 * ends as the ManagementCloud. DoubleCheck-wrapped providers compute their value once per
 * component and return the same object after that, while the rest build a new object per request.
 * No module method runs until inject asks for the ManagementCloud.
 */
package com.estimote.cloud_plugin.management.internal.dagger;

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
import com.estimote.cloud_plugin.management.ManagementCloudFactory;
import com.estimote.cloud_plugin.management.ManagementCloudFactory_MembersInjector;
import com.estimote.cloud_plugin.management.internal.rest.ManagementCloudRestApi;
import com.estimote.internal_plugins_api.cloud.CloudCredentials;
import com.estimote.internal_plugins_api.cloud.management.ManagementCloud;
import com.google.gson.Gson;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import java.nio.charset.CharsetEncoder;

import javax.inject.Provider;

public final class DaggerManagementCloudComponent implements ManagementCloudComponent {
  /**
   * Cached Gson, shared by every CloudApiFactory this component builds.
   */
  private Provider<Gson> provideGson$cloud_plugin_releaseProvider;

  private Provider<CharsetEncoder> provideAsciiEncoder$cloud_plugin_releaseProvider;

  private Provider<CloudUserAgentProvider> provideUserAgentProvider$cloud_plugin_releaseProvider;

  private Provider<UserAgentHeaderInterceptor> userAgentHeaderInterceptorProvider;

  private Provider<Context> provideApplicationContext$cloud_plugin_releaseProvider;

  private Provider<SharedPreferencesProvider> provideSharedPreferencesProvider$cloud_plugin_releaseProvider;

  private Provider<CloudCredentials> provideCloudCredentials$cloud_plugin_releaseProvider;

  private Provider<AuthorizationHeaderInterceptor> authorizationHeaderInterceptorProvider;

  /**
   * Unscoped, but only the cached rest API provider reads it, so one component normally asks for a
   * CloudApiFactory just once.
   */
  private Provider<CloudApiFactory> cloudApiFactoryProvider;

  private Provider<ManagementCloudRestApi> provideCloudRestApi$cloud_plugin_releaseProvider;

  /**
   * Cached, so repeated inject calls on one component hand out the same ManagementCloud.
   */
  private Provider<ManagementCloud> provideCloudManager$cloud_plugin_releaseProvider;

  private MembersInjector<ManagementCloudFactory> managementCloudFactoryMembersInjector;

  /**
   * Private, so instances come only from Builder.build, which requires the module to be set.
   */
  private DaggerManagementCloudComponent(Builder builder) {  
    initialize(builder);
  }

  public static Builder builder() {  
    return new Builder();
  }

  /**
   * Order matters here. Each provider must be assigned before a later line passes it on, or the
   * factory would keep a null reference and fail with NullPointerException when its get runs.
   */
  private void initialize(final Builder builder) {  
    // DoubleCheck caches the first successful result, so module.provideGson normally runs once;
    // GsonFactory_Factory supplies its argument.
    this.provideGson$cloud_plugin_releaseProvider = DoubleCheck.provider(ManagementCloudModule_ProvideGson$cloud_plugin_releaseFactory.create(builder.managementCloudModule, GsonFactory_Factory.create()));
    this.provideAsciiEncoder$cloud_plugin_releaseProvider = DoubleCheck.provider(ManagementCloudModule_ProvideAsciiEncoder$cloud_plugin_releaseFactory.create(builder.managementCloudModule));
    this.provideUserAgentProvider$cloud_plugin_releaseProvider = DoubleCheck.provider(ManagementCloudModule_ProvideUserAgentProvider$cloud_plugin_releaseFactory.create(builder.managementCloudModule, provideAsciiEncoder$cloud_plugin_releaseProvider));
    // Not wrapped, so each request builds a new interceptor, but every one gets the cached user
    // agent provider from the line above.
    this.userAgentHeaderInterceptorProvider = UserAgentHeaderInterceptor_Factory.create(provideUserAgentProvider$cloud_plugin_releaseProvider);
    this.provideApplicationContext$cloud_plugin_releaseProvider = DoubleCheck.provider(ManagementCloudModule_ProvideApplicationContext$cloud_plugin_releaseFactory.create(builder.managementCloudModule));
    this.provideSharedPreferencesProvider$cloud_plugin_releaseProvider = DoubleCheck.provider(ManagementCloudModule_ProvideSharedPreferencesProvider$cloud_plugin_releaseFactory.create(builder.managementCloudModule, provideApplicationContext$cloud_plugin_releaseProvider));
    this.provideCloudCredentials$cloud_plugin_releaseProvider = DoubleCheck.provider(ManagementCloudModule_ProvideCloudCredentials$cloud_plugin_releaseFactory.create(builder.managementCloudModule));
    // Also unscoped, so each request gives a new interceptor, but the preferences provider and
    // credentials it receives are the cached ones.
    this.authorizationHeaderInterceptorProvider = AuthorizationHeaderInterceptor_Factory.create(provideSharedPreferencesProvider$cloud_plugin_releaseProvider, provideCloudCredentials$cloud_plugin_releaseProvider);
    // ContentTypeHeaderInterceptor_Factory.create returns its shared instance, which is why no
    // field holds it.
    this.cloudApiFactoryProvider = CloudApiFactory_Factory.create(provideGson$cloud_plugin_releaseProvider, ContentTypeHeaderInterceptor_Factory.create(), userAgentHeaderInterceptorProvider, authorizationHeaderInterceptorProvider);
    this.provideCloudRestApi$cloud_plugin_releaseProvider = DoubleCheck.provider(ManagementCloudModule_ProvideCloudRestApi$cloud_plugin_releaseFactory.create(builder.managementCloudModule, cloudApiFactoryProvider));
    this.provideCloudManager$cloud_plugin_releaseProvider = DoubleCheck.provider(ManagementCloudModule_ProvideCloudManager$cloud_plugin_releaseFactory.create(builder.managementCloudModule, provideCloudRestApi$cloud_plugin_releaseProvider));
    this.managementCloudFactoryMembersInjector = ManagementCloudFactory_MembersInjector.create(provideCloudManager$cloud_plugin_releaseProvider);
  }

  @Override
  public void inject(ManagementCloudFactory managementCloudFactory) {  
    // Calls get on the cached ManagementCloud provider. The first call builds the whole chain, and
    // later calls, for any ManagementCloudFactory, receive the same ManagementCloud.
    managementCloudFactoryMembersInjector.injectMembers(managementCloudFactory);
  }

  public static final class Builder {
    private ManagementCloudModule managementCloudModule;
  
    private Builder() {
    }
  
    /**
     * If managementCloudModule was never set, fails at once with an IllegalStateException naming
     * the module class, since every provider in initialize reads the module.
     */
    public ManagementCloudComponent build() {
      if (managementCloudModule == null) {
        throw new IllegalStateException(ManagementCloudModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerManagementCloudComponent(this);
    }
  
    public Builder managementCloudModule(ManagementCloudModule managementCloudModule) {
      // Preconditions.checkNotNull rejects a null module here with NullPointerException, so the
      // check in build only catches the case where this setter was never called.
      this.managementCloudModule = Preconditions.checkNotNull(managementCloudModule);
      return this;
    }
  }
}
