/*
 * Adapts an RxJava Action1 callback so that an emitted ResponseError is passed to the static
 * HomeFragment.handleResponseError, together with the fragment and the five views captured at
 * construction.
 */
package com.velrivel.android.consumer.fragments.products;

import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrivel.android.consumer.model.error.ResponseError;

import rx.functions.Action1;

public final class HomeFragmentErrorAction implements Action1 {
    public final HomeFragment homeFragment;
    public final LinearLayout linearLayout;
    public final TextView textView;
    public final TextView textView2;
    public final TextView textView3;
    public final RelativeLayout relativeLayout;

    public HomeFragmentErrorAction(HomeFragment homeFragment, LinearLayout linearLayout, TextView textView, TextView textView2, TextView textView3, RelativeLayout relativeLayout) {
        this.homeFragment = homeFragment;
        this.linearLayout = linearLayout;
        this.textView = textView;
        this.textView2 = textView2;
        this.textView3 = textView3;
        this.relativeLayout = relativeLayout;
    }

    @Override // rx.functions.Action1
    public final void call(Object obj) {
        // The raw Action1 receives Object, so the value is cast here. Anything other than a
        // ResponseError fails with ClassCastException before the handler runs, while null passes
        // the cast and reaches the handler.
        HomeFragment.handleResponseError(this.homeFragment, this.linearLayout, this.textView, this.textView2, this.textView3, this.relativeLayout, (ResponseError) obj);
    }
}
