/*
 * Exposes a basic authorisation string as a set of cloud credentials.
 */
package com.estimote.internal_plugins_api.cloud

interface CloudCredentials {
    val basicAuthorisation: String
}
