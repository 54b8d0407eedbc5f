/*
 * One raw result of an EstimoteScanner scan. Nothing in the library reads a member of it; the
 * scanner that emits results implements this type.
 */
package com.estimote.scanning_sdk.packet_provider.scanner

internal interface EstimoteScanResult
