/*
 * Binds the views of a HomeFragment layout to the fragment's fields in the ButterKnife style and
 * undoes that binding later. The constructor looks up each id in the given source view, casts it
 * and assigns it straight to the target's field. It also wires one debounced click listener that
 * calls the fragment's clickScanGoPrompter. It keeps the target and the clickable view so that
 * unbind can null every assigned field and detach that listener. Construct it once per inflated
 * view and call unbind only once, since a second call throws.
 */
package com.velrivel.android.consumer.fragments.products;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velrivel.android.consumer.R;
import com.google.android.material.textview.MaterialTextView;

public class HomeFragment_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind, which uses its null state to detect a repeated
     * call.
     */
    private HomeFragment target;
    /**
     * Held only so unbind can remove the click listener set on it; the other views need no such
     * reference.
     */
    private View scanGoPromptView;

    public HomeFragment_ViewBinding(final HomeFragment target, View source) {
        this.target = target;
        // Each lookup is required: a missing id or a view of another type makes the constructor
        // fail. The quoted string names the field in that error message.
        target.l_slider = Utils.findRequiredViewAsType(source, R.id.l_slider, "field 'l_slider'", LinearLayout.class);
        target.site_banner = Utils.findRequiredViewAsType(source, R.id.site_banner, "field 'site_banner'", TextView.class);
        target.progressbar = Utils.findRequiredViewAsType(source, R.id.progressbar, "field 'progressbar'", LinearLayout.class);
        target.searchField = Utils.findRequiredViewAsType(source, R.id.searchField, "field 'searchField'", AutoCompleteTextView.class);
        target.imgClearText = Utils.findRequiredViewAsType(source, R.id.img_clear_text, "field 'imgClearText'", ImageView.class);
        target.pb_loading_indicator = Utils.findRequiredViewAsType(source, R.id.pb_loading_indicator, "field 'pb_loading_indicator'", ProgressBar.class);
        target.l_swipe_refresh = Utils.findRequiredViewAsType(source, R.id.l_swipe_refresh, "field 'l_swipe_refresh'", SwipeRefreshLayout.class);
        target.order_checkin = Utils.findRequiredViewAsType(source, R.id.order_checkin, "field 'order_checkin'", RelativeLayout.class);
        target.checkinBtn = Utils.findRequiredViewAsType(source, R.id.check_in, "field 'checkinBtn'", Button.class);
        target.checkin_storeName = Utils.findRequiredViewAsType(source, R.id.store_name, "field 'checkin_storeName'", TextView.class);
        target.checkin_title = Utils.findRequiredViewAsType(source, R.id.checkin_title, "field 'checkin_title'", TextView.class);
        target.searchLayout = Utils.findRequiredViewAsType(source, R.id.searchLayout, "field 'searchLayout'", ConstraintLayout.class);
        target.banner_home = Utils.findRequiredViewAsType(source, R.id.banner_home, "field 'banner_home'", LinearLayout.class);
        target.l_search_suggestions = Utils.findRequiredViewAsType(source, R.id.l_search_suggestions, "field 'l_search_suggestions'", LinearLayout.class);
        target.l_suggestions = Utils.findRequiredViewAsType(source, R.id.l_suggestions, "field 'l_suggestions'", LinearLayout.class);
        // Looks up R.id.suggestons_rv, whose spelling differs from the field name. The id must
        // match the layout's resource name exactly.
        target.suggestions_rv = Utils.findRequiredViewAsType(source, R.id.suggestons_rv, "field 'suggestions_rv'", RecyclerView.class);
        target.recent_rv = Utils.findRequiredViewAsType(source, R.id.recent_rv, "field 'recent_rv'", RecyclerView.class);
        target.variants_rv = Utils.findRequiredViewAsType(source, R.id.variants_rv, "field 'variants_rv'", RecyclerView.class);
        target.suggestions_departments_rv = Utils.findRequiredViewAsType(source, R.id.suggestions_departments_rv, "field 'suggestions_departments_rv'", RecyclerView.class);
        target.l_search_did_you_mean = Utils.findRequiredViewAsType(source, R.id.l_search_did_you_mean, "field 'l_search_did_you_mean'", LinearLayout.class);
        target.did_you_mean_rv = Utils.findRequiredViewAsType(source, R.id.did_you_mean_rv, "field 'did_you_mean_rv'", RecyclerView.class);
        target.l_variants = Utils.findRequiredViewAsType(source, R.id.l_variants, "field 'l_variants'", LinearLayout.class);
        target.l_recent = Utils.findRequiredViewAsType(source, R.id.l_recent, "field 'l_recent'", LinearLayout.class);
        // This view is fetched untyped first because it serves two roles. It is cast to
        // LinearLayout for the field, and it is also kept as a plain View for attaching and later
        // removing the click listener.
        View view = Utils.findRequiredView(source, R.id.scan_go_prompt, "field 'scan_go_prompt' and method 'clickScanGoPrompter'");
        target.scan_go_prompt = Utils.castView(view, R.id.scan_go_prompt, "field 'scan_go_prompt'", LinearLayout.class);
        this.scanGoPromptView = view;
        // DebouncingOnClickListener ignores further clicks until the main thread's next pass, so a
        // burst of taps gives one call.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override // butterknife.internal.DebouncingOnClickListener
            public void doClick(View v) {
                // target here is the final constructor parameter, not the field, so this click
                // would still reach the fragment after unbind nulls this.target; unbind removes
                // the listener to stop that.
                target.clickScanGoPrompter();
            }
        });
        target.title_scan_prompt = Utils.findRequiredViewAsType(source, R.id.title_scan_prompt, "field 'title_scan_prompt'", MaterialTextView.class);
        target.right_arrow = Utils.findRequiredViewAsType(source, R.id.right_arrow, "field 'right_arrow'", ImageView.class);
        target.msg_scan_prompt = Utils.findRequiredViewAsType(source, R.id.msg_scan_prompt, "field 'msg_scan_prompt'", MaterialTextView.class);
    }

    @Override // butterknife.Unbinder
    public void unbind() {
        HomeFragment target = this.target;
        // A second unbind finds target already null and throws instead of silently doing nothing.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared before the fields so the object counts as unbound, even though the local copy is
        // still used below.
        this.target = null;
        target.l_slider = null;
        target.site_banner = null;
        target.progressbar = null;
        target.searchField = null;
        target.imgClearText = null;
        target.pb_loading_indicator = null;
        target.l_swipe_refresh = null;
        target.order_checkin = null;
        target.checkinBtn = null;
        target.checkin_storeName = null;
        target.checkin_title = null;
        target.searchLayout = null;
        target.banner_home = null;
        target.l_search_suggestions = null;
        target.l_suggestions = null;
        target.suggestions_rv = null;
        target.recent_rv = null;
        target.variants_rv = null;
        target.suggestions_departments_rv = null;
        target.l_search_did_you_mean = null;
        target.did_you_mean_rv = null;
        target.l_variants = null;
        target.l_recent = null;
        target.scan_go_prompt = null;
        target.title_scan_prompt = null;
        target.right_arrow = null;
        target.msg_scan_prompt = null;
        // Detaching the listener drops the view's reference to the anonymous class and, through
        // it, to the fragment.
        this.scanGoPromptView.setOnClickListener(null);
        this.scanGoPromptView = null;
    }
}
