/*
 * Orders products by ascending price, delegating the comparison of both prices to compareValues.
 */
package com.velrivel.android.consumer

import com.velrivel.android.consumer.model.products.Product

class SetupOtherSizesPriceComparator : Comparator<Product> {
    override fun compare(product: Product, other: Product): Int {
        return compareValues(product.price, other.price)
    }
}
