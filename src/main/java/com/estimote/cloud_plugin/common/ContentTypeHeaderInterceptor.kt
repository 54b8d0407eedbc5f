/*
 * Adds an Accept header asking for JSON to every request and leaves the rest of the request
 * unchanged.
 */
package com.estimote.cloud_plugin.common

import javax.inject.Inject
import okhttp3.Interceptor
import okhttp3.Response

internal class ContentTypeHeaderInterceptor @Inject constructor() : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response = chain.proceed(buildHeader(chain))

    private fun buildHeader(chain: Interceptor.Chain) =
        chain.request()
                .newBuilder()
                .addHeader("Accept", "application/json")
                .build()
}
