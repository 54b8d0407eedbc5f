/*
 * Response type for sendMeshScanReport that declares no properties at all.
 */
package com.estimote.internal_plugins_api.cloud.management

class MeshScanReportResponse
