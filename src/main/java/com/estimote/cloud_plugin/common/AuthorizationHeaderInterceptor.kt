/*
 * Adds authorization to every outgoing OkHttp request and prefers a stored auth cookie over Basic
 * Auth. The choice is made again for each request by asking SharedPreferencesProvider. A cookie
 * saved later through setAuthCookie therefore applies to the next call without rebuilding the
 * client.
 */
package com.estimote.cloud_plugin.common

import com.estimote.internal_plugins_api.cloud.CloudCredentials
import javax.inject.Inject
import okhttp3.Interceptor
import okhttp3.Response

internal class AuthorizationHeaderInterceptor
    @Inject constructor(
            private val sharedPreferencesProvider: SharedPreferencesProvider,
            private val cloudCredentials: CloudCredentials) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request =
                if (sharedPreferencesProvider.hasAuthCookie()) {
                    buildCookieHeader(chain)
                } else {
                    buildBasicAuthHeader(chain)
                }
        // Only the rebuilt request carries the header, so passing the original chain.request()
        // would send the call without authorization.
        return chain.proceed(request)
    }

    /**
     * Authorizes the request with the stored auth cookie.
     */
    private fun buildCookieHeader(chain: Interceptor.Chain) =
        chain.request()
                .newBuilder()
                .addHeader("Cookie", sharedPreferencesProvider.getAuthCookie())
                .build()

    /**
     * Authorizes the request with Basic Auth built from the cloud credentials.
     */
    private fun buildBasicAuthHeader(chain: Interceptor.Chain) =
        chain.request()
                .newBuilder()
                .addHeader("Authorization", "Basic ${cloudCredentials.basicAuthorisation}")
                .build()
}
