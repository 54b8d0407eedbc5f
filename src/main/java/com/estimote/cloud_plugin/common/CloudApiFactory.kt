/*
 * Builds Retrofit API implementations for a given base URL. They use the injected Gson for JSON,
 * RxJava2 call adapters and an OkHttp client that carries the Accept, User-Agent and authorization
 * interceptors.
 */
package com.estimote.cloud_plugin.common

import com.google.gson.Gson
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import javax.inject.Inject
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

internal class CloudApiFactory @Inject constructor(
    private val gson: Gson,
    private val contentTypeHeader: ContentTypeHeaderInterceptor,
    private val userAgentHeader: UserAgentHeaderInterceptor,
    private val authorizationHeader: AuthorizationHeaderInterceptor
) {

    fun <T> createRestApiFactory(endpoint: String, endpointClass: Class<T>): T {
        // Retrofit throws IllegalArgumentException when the endpoint is not a valid http or https
        // URL.
        return Retrofit.Builder().baseUrl(endpoint)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .client(getHttpClient(contentTypeHeader, userAgentHeader, authorizationHeader))
            .build()
            .create(endpointClass);
    }

    /**
     * Each call builds a new OkHttpClient, so every created API owns its client. OkHttp runs
     * application interceptors in the order they were added.
     */
    private fun getHttpClient(vararg interceptors: Interceptor): OkHttpClient =
        OkHttpClient().newBuilder().apply {
            interceptors.map { interceptor ->
                addInterceptor(interceptor)
            }
        }.build()
}
