/*
 * Builds the User-Agent string sent to the cloud once per instance, in the form "App (Device;
 * Android os) sdkName/sdkVersion like" followed by a fixed agent. App and device names come from
 * the Android context and Build fields, and the remaining parts come from CloudSdkInfo.
 */
package com.estimote.cloud_plugin.common

import android.content.Context
import android.os.Build
import com.estimote.internal_plugins_api.cloud.CloudSdkInfo
import java.nio.charset.CharsetEncoder

private const val RESTCLIENT_USER_AGENT_PREFIX = "EstimoteSDK/"
private const val RESTCLIENT_USER_AGENT_SUFFIX = "4.12.0"
private const val RESTCLIENT_LIKE_USER_AGENT =
    RESTCLIENT_USER_AGENT_PREFIX+RESTCLIENT_USER_AGENT_SUFFIX

internal class CloudUserAgentProvider(private val context: Context,
                                      private val sdkInfo: CloudSdkInfo,
                                      private val asciiEncoder: CharsetEncoder) {

    val userAgent by lazy {
        StringBuilder()
                .append(getApplicationName())
                .append(" (")
                .append(getDeviceName())
                .append("; ")
                .append("Android ")
                .append(sdkInfo.androidOsVersion)
                .append(") ")
                .append(sdkInfo.sdkName)
                .append("/")
                .append(sdkInfo.sdkVersionName)
                .append(" like ")
                .append(RESTCLIENT_LIKE_USER_AGENT)
                .toString()
    }

    private fun getDeviceName(): String {
        // Avoids naming the maker twice. The match is case-sensitive: MANUFACTURER "Xiaomi" with
        // MODEL "Xiaomi Mi 9" gives "Xiaomi Mi 9", while "LGE" with "Nexus 5" gives "LGE Nexus 5".
        return if (Build.MODEL.startsWith(Build.MANUFACTURER)) {
            Build.MODEL
        } else {
            Build.MANUFACTURER + " " + Build.MODEL
        }
    }

    private fun getApplicationName(): String {
        // A labelRes of 0 means the label is not a string resource. In that case, or when the
        // label contains non-ASCII characters that OkHttp rejects in header values, the package
        // name is used.
        if (context.applicationInfo.labelRes != 0) {
            val name = context.getString(context.applicationInfo.labelRes)

            if (asciiEncoder.canEncode(name)) {
                return name
            }
        }

        return context.packageName
    }
}
