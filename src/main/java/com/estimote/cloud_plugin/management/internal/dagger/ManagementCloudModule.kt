/*
 * Supplies the management cloud's dependency graph from the context, endpoint, SDK info and
 * credentials passed to the module's constructor. Context and credentials are handed back
 * unchanged. Gson, the ASCII encoder, the user agent provider and the REST API are built from
 * those values and from injected factories. Every binding carries ManagementCloudScope, so one
 * component instance creates each object once and then reuses it. The main chain passes
 * cloudEndpoint through CloudApiFactory to build ManagementCloudRestApi, which backs the
 * EstimoteManagementCloud exposed as ManagementCloud.
 */
package com.estimote.cloud_plugin.management.internal.dagger

import android.content.Context

import com.estimote.cloud_plugin.common.CloudApiFactory
import com.estimote.cloud_plugin.common.CloudUserAgentProvider
import com.estimote.cloud_plugin.common.GsonFactory
import com.estimote.cloud_plugin.common.SharedPreferencesProvider
import com.estimote.cloud_plugin.management.internal.EstimoteManagementCloud
import com.estimote.cloud_plugin.management.internal.rest.ManagementCloudRestApi
import com.estimote.internal_plugins_api.cloud.CloudCredentials
import com.estimote.internal_plugins_api.cloud.CloudSdkInfo
import com.estimote.internal_plugins_api.cloud.management.ManagementCloud
import com.google.gson.Gson

import dagger.Module
import dagger.Provides

import java.nio.charset.Charset
import java.nio.charset.CharsetEncoder

@Module
internal class ManagementCloudModule(private val appContext: Context,
                                     private val cloudEndpoint: String,
                                     private val cloudSdkInfo: CloudSdkInfo,
                                     private val cloudCredentials: CloudCredentials) {

    @ManagementCloudScope
    @Provides
    internal fun provideApplicationContext(): Context {
        return appContext
    }

    @ManagementCloudScope
    @Provides
    internal fun provideCloudCredentials(): CloudCredentials {
        return cloudCredentials
    }

    @ManagementCloudScope
    @Provides
    internal fun provideSharedPreferencesProvider(context: Context): SharedPreferencesProvider =
            SharedPreferencesProvider(context)

    @ManagementCloudScope
    @Provides
    internal fun provideGson(gsonFactory: GsonFactory): Gson {
        return gsonFactory.createGson()
    }

    /**
     * Takes the encoder from provideAsciiEncoder and pairs it with the raw app context and SDK
     * info held by the module.
     */
    @ManagementCloudScope
    @Provides
    internal fun provideUserAgentProvider(asciiEncoder: CharsetEncoder): CloudUserAgentProvider {
        return CloudUserAgentProvider(appContext, cloudSdkInfo, asciiEncoder)
    }

    /**
     * The inferred return type is CharsetEncoder, which is the type provideUserAgentProvider
     * requests.
     */
    @ManagementCloudScope
    @Provides
    internal fun provideAsciiEncoder() = Charset.forName("ASCII").newEncoder()

    /**
     * The REST API is created against the cloudEndpoint given to the module, not one resolved
     * elsewhere.
     */
    @ManagementCloudScope
    @Provides
    internal fun provideCloudRestApi(cloudApiFactory: CloudApiFactory): ManagementCloudRestApi {
        return cloudApiFactory.createRestApiFactory(cloudEndpoint, ManagementCloudRestApi::class.java)
    }

    /**
     * Bound as the ManagementCloud interface, so injection sites request that type rather than
     * EstimoteManagementCloud.
     */
    @ManagementCloudScope
    @Provides
    internal fun provideCloudManager(restApiManagement: ManagementCloudRestApi): ManagementCloud =
            EstimoteManagementCloud(restApiManagement)
}
