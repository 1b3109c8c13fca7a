package com.velrivel.android.consumer.model.products.searchsuggestions;

/**
 * The answer of product_search_suggestions as a model. Callers read the suggestions from the
 * JsonObject variant of the call, so no field is mapped here yet.
 */
public class ProductSearchSuggestions {
}
