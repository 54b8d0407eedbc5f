/*
 * Holds the SDK name, its version name and the Android OS version.
 */
package com.estimote.internal_plugins_api.cloud

data class CloudSdkInfo(val sdkVersionName: String, val sdkName: String, val androidOsVersion: String)
