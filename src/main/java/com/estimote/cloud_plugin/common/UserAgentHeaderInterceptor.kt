/*
 * Adds the User-Agent header to each request. The lazy value is built on the first request and
 * reused afterwards, so a slow or failing build affects only that first call.
 */
package com.estimote.cloud_plugin.common

import javax.inject.Inject
import okhttp3.Interceptor
import okhttp3.Response

internal class UserAgentHeaderInterceptor @Inject constructor(
        private val userAgentProvider: CloudUserAgentProvider
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response = chain.proceed(buildHeader(chain))

    private fun buildHeader(chain: Interceptor.Chain) =
        chain.request()
                .newBuilder()
                .addHeader("User-Agent", userAgentProvider.userAgent)
                .build()
}
