package com.velrivel.android.consumer.utils

/**
 * A new map of the default parameters (token, app and device information). It lives apart from Params.kt, whose
 * file class name (ParamsKt) the ParamsKt class already takes.
 */
fun getParams(): HashMap<String, String> = ParamsKt().params
