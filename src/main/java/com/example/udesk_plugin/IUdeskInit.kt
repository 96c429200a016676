/*
 * Declares the actions the Udesk channel handler delegates to: opening the chat view from
 * organization, customer, config, style and custom-field data, plus push, presence and logout
 * hooks.
 */
package com.example.udesk_plugin

import android.content.Context

interface IUdeskInit {
    fun showUdeskView(
        context: Context,
        organization: HashMap<String, String>?,
        customer: HashMap<String, String>?,
        config: HashMap<String, String>?,
        style: HashMap<String, String>?,
        customerFields: ArrayList<Map<String, String>>?
    )

    fun registerDeviceToken()

    fun setupCustomerOnline()

    fun setupCustomerOffline()

    fun startUdeskPush()

    fun logoutUdesk()

    fun endUdeskPush()
}
