/*
 * Backends a publisher can be requested for; PublishProxy builds one only for PILI.
 */
package com.example.live_sdk_plugin.live

enum class PublishType {
    PILI,
    AGROA
}
