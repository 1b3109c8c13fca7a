/*
 * Holds provider configurations as raw JSON objects with a total count.
 */
package com.velrivel.android.consumer.model.serviceproviderconfigurations

import com.google.gson.JsonObject

data class ServiceProviderConfigurationsKt(

    val items: ArrayList<JsonObject>,

    var total: Int
)
