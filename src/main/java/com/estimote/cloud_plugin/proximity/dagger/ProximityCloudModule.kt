/*
 * Dagger module that takes the context, endpoint, SDK info and credentials in its constructor and
 * wires them into the graph that leads to a ProximityCloud. An ASCII encoder feeds the user agent
 * provider, and a CloudApiFactory builds the REST API for the configured endpoint, which backs
 * EstimoteProximityCloud. Every provider is marked ProximityCloudScope, so each object is created
 * at most once per component instance. GsonFactory and CloudApiFactory are requested as parameters
 * but are not provided by this module.
 */
package com.estimote.cloud_plugin.proximity.dagger

import android.content.Context
import com.estimote.cloud_plugin.common.CloudApiFactory
import com.estimote.cloud_plugin.common.CloudUserAgentProvider
import com.estimote.cloud_plugin.common.GsonFactory
import com.estimote.cloud_plugin.common.SharedPreferencesProvider
import com.estimote.cloud_plugin.proximity.EstimoteProximityCloud
import com.estimote.cloud_plugin.proximity.rest.ProximityCloudRestApi
import com.estimote.internal_plugins_api.cloud.CloudCredentials
import com.estimote.internal_plugins_api.cloud.CloudSdkInfo
import com.estimote.internal_plugins_api.cloud.proximity.ProximityCloud
import com.google.gson.Gson
import dagger.Module
import dagger.Provides
import java.nio.charset.Charset
import java.nio.charset.CharsetEncoder

@Module
internal class ProximityCloudModule(
        private val appContext: Context,
        private val cloudEndpoint: String,
        private val sdkInfo: CloudSdkInfo,
        private val cloudCredentials: CloudCredentials) {

    @ProximityCloudScope
    @Provides
    internal fun provideApplicationContext(): Context = appContext

    @ProximityCloudScope
    @Provides
    internal fun provideCloudCredentials(): CloudCredentials = cloudCredentials

    @ProximityCloudScope
    @Provides
    internal fun provideSharedPreferencesProvider(context: Context): SharedPreferencesProvider {
        return SharedPreferencesProvider(context)
    }

    // -- GSON --------------------------------------------------------------------------------------------------------

    @ProximityCloudScope
    @Provides
    internal fun provideGson(gsonFactory: GsonFactory): Gson {
        return gsonFactory.createGson()
    }

    // -- USER AGENT --------------------------------------------------------------------------------------------------

    @ProximityCloudScope
    @Provides
    internal fun provideUserAgentProvider(asciiEncoder: CharsetEncoder): CloudUserAgentProvider {
        // The encoder parameter comes from provideAsciiEncoder, so the user agent provider gets an
        // encoder for the ASCII charset.
        return CloudUserAgentProvider(appContext, sdkInfo, asciiEncoder)
    }

    @ProximityCloudScope
    @Provides
    internal fun provideAsciiEncoder(): CharsetEncoder {
        // Charset.forName throws for an unsupported name. "ASCII" is an alias of US-ASCII, which
        // every Java platform is required to support.
        return Charset.forName("ASCII").newEncoder()
    }

    // -- REST API ----------------------------------------------------------------------------------------------------

    @ProximityCloudScope
    @Provides
    internal fun provideCloudRestApi(cloudApiFactory: CloudApiFactory): ProximityCloudRestApi {
        // The endpoint string comes from the factory's CloudManagerConfiguration. It is passed
        // along with the interface class so the factory can build an implementation of
        // ProximityCloudRestApi.
        return cloudApiFactory.createRestApiFactory(cloudEndpoint, ProximityCloudRestApi::class.java)
    }

    // -- PROXIMITY CLOUD ---------------------------------------------------------------------------------------------

    @ProximityCloudScope
    @Provides
    internal fun provideProximityCloud(proximityCloudRestApi: ProximityCloudRestApi)
            : ProximityCloud {
        // The REST API argument is the scoped instance from provideCloudRestApi, shared with
        // anything else in this component that needs it.
        return EstimoteProximityCloud(proximityCloudRestApi)
    }
}
