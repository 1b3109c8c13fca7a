package com.velrivel.android.consumer.model.products.ads;

/**
 * The answer of products/ads. The present code only passes it on and reads no field of it, so
 * none is mapped yet.
 */
public class Ads {
}
