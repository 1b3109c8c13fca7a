package com.velrivel.android.consumer.utils

import android.content.Context
import java.util.Properties

/**
 * Reads a properties file from the app's assets; a missing file gives empty properties.
 */
class PropertiesReader(private val context: Context) {

    fun getProperties(fileName: String): Properties {
        val properties = Properties()
        try {
            context.assets.open(fileName).use { properties.load(it) }
        } catch (e: java.io.IOException) {
            // Any read failure is logged under this message, and the properties are returned as
            // far as they loaded.
            com.velrivel.android.consumer.helper.Logger.e("Properties file not found: $fileName")
        }
        return properties
    }
}
