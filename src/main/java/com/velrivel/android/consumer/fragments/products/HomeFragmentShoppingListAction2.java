/*
 * Captures and forwards exactly as HomeFragmentShoppingListAction does, but its target is
 * HomeFragment.handleShoppingListItemResponse. Which of the two actions is subscribed therefore
 * decides which handler runs for an emitted ShoppingListItem.
 */
package com.velrivel.android.consumer.fragments.products;

import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.velrivel.android.consumer.model.products.Product;
import com.velrivel.android.consumer.model.shopping.listitems.ShoppingListItem;

import java.util.List;

import rx.functions.Action1;

public final class HomeFragmentShoppingListAction2 implements Action1 {
    public final HomeFragment homeFragment;
    public final RecyclerView.ViewHolder viewHolder;
    public final Product product;
    public final List list;
    public final int index;
    public final LinearLayout linearLayout;

    public HomeFragmentShoppingListAction2(HomeFragment homeFragment, RecyclerView.ViewHolder viewHolder, Product product, List list, int i, LinearLayout linearLayout) {
        this.homeFragment = homeFragment;
        this.viewHolder = viewHolder;
        this.product = product;
        this.list = list;
        this.index = i;
        this.linearLayout = linearLayout;
    }

    @Override // rx.functions.Action1
    public final void call(Object obj) {
        // The six captured values follow the fragment in constructor order. The emitted value is
        // cast to ShoppingListItem, so other types throw ClassCastException while null reaches the
        // handler.
        HomeFragment.handleShoppingListItemResponse(this.homeFragment, this.viewHolder, this.product, this.list, this.index, this.linearLayout, (ShoppingListItem) obj);
    }
}
