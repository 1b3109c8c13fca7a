/*
 * Shows the items of a shopping list as cart rows in a RecyclerView and reports user taps back
 * through one listener. Store settings are read from Preferences when the adapter is built.
 * onBindViewHolder reads each item's product to fill the name, image, prices, offer rings,
 * quantity label, crossing checkbox, substitution, coupon and note, and wires click handlers that
 * pass a short action string to OnItemClickListener. The item list is the caller's own object: the
 * update methods change it and then ask the RecyclerView to rebind. currentItemSelected,
 * offerProximity and clippableOfferProximity are adapter-wide fields that each bind reads or
 * resets.
 */
package com.velrivel.android.consumer.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.model.offers.ClippableOfferProximity;
import com.velrivel.android.consumer.model.offers.OfferProximity;
import com.velrivel.android.consumer.model.products.Product;
import com.velrivel.android.consumer.model.products.Variety;
import com.velrivel.android.consumer.model.products.VarietyOption;
import com.velrivel.android.consumer.model.serviceproviderconfigurations.ServiceProviderConfigurations;
import com.velrivel.android.consumer.model.shopping.ShoppingList;
import com.velrivel.android.consumer.model.shopping.listitems.ShoppingListItem;
import com.velrivel.android.consumer.model.store.ImageConfig;
import com.velrivel.android.consumer.model.store.Store;
import com.velrivel.android.consumer.model.store.configuration.Configuration;
import com.velrivel.android.consumer.model.substitutiontypes.SubstitutionType;
import com.velrivel.android.consumer.model.substitutiontypes.SubstitutionTypes;
import com.velrivel.android.consumer.utils.Preferences;
import com.velrivel.android.consumer.utils.Theme;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.gson.JsonObject;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * Uses one view type and one layout for every row. Every holder is a CustomViewHolder whose views
 * ButterKnife binds.
 */
public class CartItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * imageUrl holds the image prefix and imageSuffixLarge holds the medium suffix from the user
     * store's image config. Either is null when the store, its config or that part of the config
     * is missing.
     */
    private String imageUrl, imageSuffixLarge;
    /**
     * This is the list object handed in, not a copy, so changes made here are seen by the caller
     * and the other way round.
     */
    private List<ShoppingListItem> shoppingListItems;
    private Configuration storeConfiguration;
    private SubstitutionTypes substitutionTypes;
    /**
     * Held weakly so the adapter does not keep a screen alive. get() can return null once the
     * context is collected, which the image step checks.
     */
    private WeakReference<Context> context;
    /**
     * Currency configuration. In this adapter it is used only to pick the date format for sale
     * date ranges.
     */
    private ServiceProviderConfigurations currency;
    private static final int TYPE_ITEM = 1;
    private final OnItemClickListener listener;
    private String listNotes;
    private ShoppingList shoppingList;
    /**
     * Scratch value for one bind. It is reset to null at the start of each bind and filled from
     * the current item, so one row's offer does not carry into the next.
     */
    private OfferProximity offerProximity;
    /**
     * Read once at construction from the store configuration. When true, a sale price that has
     * both a start and a finish date is shown with its date range.
     */
    private boolean enableSaleDateMd;
    private ClippableOfferProximity clippableOfferProximity;

    /**
     * Receives every tap on a row. The string names the action: "price", "description", "qty",
     * "add", "subtract", "remove", "qtylabel", "substitution", "cross", "qty.popups" or
     * "coupon.clip". The other arguments are the whole item list, the tapped item, the position it
     * was bound at, and its holder.
     */
    public interface OnItemClickListener {
        void onItemClick(List<ShoppingListItem> list, String str, ShoppingListItem obj, int i, CustomViewHolder  customViewHolder);
    }

    /**
     * Sets the chosen substitution id on the item at pos in the given list, then rebinds every
     * row. pos must be a valid index for that list. On rebind, the row shows the new name because
     * the bind loop matches this id against substitutionTypes.
     */
    public void updateItemSubstitutionAtPosition(List<ShoppingListItem> list, int pos, SubstitutionType substitutionType) {
        list.get(pos).setSubstitutionTypeId(substitutionType.getId());

        notifyDataSetChanged();
    }

    /**
     * One flag for the whole adapter, not per row. Every row bound while it is true shows its
     * quantity menu, and any row rebound later reads the same value.
     */
    private boolean currentItemSelected = false;

    /**
     * Stores the flag, then rebinds only pos. Other visible rows keep their current menu state
     * until they are rebound.
     */
    public void updateItemAtPosition(int pos, boolean isSelected) {
        currentItemSelected = isSelected;
        notifyItemChanged(pos);
    }

    /**
     * Writes the note into the given list's item, then rebinds all rows so the note view and
     * hideNote setting are applied again.
     */
    public void updateItemNoteAtPosition(List<ShoppingListItem> list, int pos, String note) {
        list.get(pos).setNote(note);

        notifyDataSetChanged();
    }

    /**
     * Builds an adapter with no items, listener, substitution types or currency. getItemCount is 0
     * until updateDataSet supplies a list, and taps report nothing because listener is null.
     */
    @SuppressLint("NewApi")
    public CartItemAdapter(Context context) {
        this.context = new WeakReference<>(context);
        this.listener = null;
        this.storeConfiguration = Preferences.getStoreConfiguration(this.context.get());
        enableSaleDateMd = DataHelper.enableSaleDateMd(this.storeConfiguration);
    }

    /**
     * Stores the caller's list, substitution types and listener. It reads the user store's image
     * config, the store configuration and the currency from Preferences once, so later changes to
     * those preferences are not seen by this adapter.
     */
    @SuppressLint("NewApi")
    public CartItemAdapter(Context context, ShoppingList shoppingList, List<ShoppingListItem> list, SubstitutionTypes substitutionTypes, String str, OnItemClickListener listener) {
        this.context = new WeakReference<>(context);
        this.shoppingList = shoppingList;
        this.shoppingListItems = list;
        this.substitutionTypes = substitutionTypes;
        this.listener = listener;

        // getUserStore is called twice: once to test for null and once to read its image config.
        ImageConfig imageConfigModel = Preferences.getUserStore(context) != null ? Preferences.getUserStore(context).getImageConfig() : null;

        this.imageUrl = (imageConfigModel == null || imageConfigModel.getPrefix() == null) ? null : imageConfigModel.getPrefix();
        this.imageSuffixLarge = (imageConfigModel == null || imageConfigModel.getSuffixes() == null) ? null : imageConfigModel.getSuffixes().getMedium();

        this.listNotes = str;
        this.storeConfiguration = Preferences.getStoreConfiguration(this.context.get());
        this.currency = Preferences.getCurrencyConfig(this.context.get());
        enableSaleDateMd = DataHelper.enableSaleDateMd(storeConfiguration);
    }

    /**
     * Replaces the contents of the held list but keeps the same list object. Passing the very list
     * the adapter already holds would clear it before addAll, leaving it empty. A null or empty
     * argument leaves an empty list. If no list is held yet, a new ArrayList is made first.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void updateDataSet(List<ShoppingListItem> list) {
        if (this.shoppingListItems != null) {
            this.shoppingListItems.clear();
        } else {
            this.shoppingListItems = new ArrayList<>();
        }
        if (list != null && list.size() > 0) {
            this.shoppingListItems.addAll(list);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cart_list_item, parent, false);
        return new CustomViewHolder(v);
    }

    /**
     * Returns null for a null list or for a position at or past its end. onBindViewHolder then
     * leaves the row untouched.
     */
    private ShoppingListItem getItem(int position) {
        if(shoppingListItems != null && position < shoppingListItems.size()) {
            return shoppingListItems.get(position);
        }
        return null;
    }

    /**
     * Fills one row; an item without a product is skipped. When the product has a status and the
     * item is not marked unavailable, the full row is drawn: price by the store's price mode,
     * disclaimer, total, checkbox, quantity label, substitution, coupon, click handlers and note.
     * Otherwise the row switches to its unavailable form, which offers only a remove button.
     */
    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int i) {

        if (this.context == null) {
            return;
        }
        // Reset before reading the item, so an item with no offer data leaves these null rather
        // than keeping the previous row's values.
        offerProximity = null;
        clippableOfferProximity = null;

        ShoppingListItem shoppingListItem =  getItem(i);
        if (shoppingListItem != null && shoppingListItem.getProduct() != null) {
            Product product = shoppingListItem.getProduct();
            if (shoppingListItem.getOfferProximity() != null) {
                offerProximity = shoppingListItem.getOfferProximity();
            }
            if (shoppingListItem.getClippableOfferProximity() != null) {
                clippableOfferProximity = shoppingListItem.getClippableOfferProximity();
            }

            // The cast holds because onCreateViewHolder creates only CustomViewHolder instances.
            CustomViewHolder customViewHolder = (CustomViewHolder) holder;

            /*
             * Check and set varieties label.
             */
            if (shoppingListItem.hasVarieties() && shoppingListItem.getVarieties().getAsJsonObject() != null) {
                //Get value.
                String value = DataHelper.getVarietiesValue(
                        shoppingListItem.getVarieties().getAsJsonObject(),
                        product
                );
                //Get label.
                StringBuilder vl = new StringBuilder();
                if (!DataHelper.isNullOrEmpty(value)) {
                    // Only the first variety is looked at.
                    for (Variety variety : product.getVarieties()) {
                        // Find specific option.
                        VarietyOption opt = null;
                        // Compares the item's stored value with each option's value. The first
                        // equal option wins. With no match, nothing is appended for this variety.
                        for (VarietyOption option : variety.getOptions()) {
                            if (option.getValue().equals(value)) {
                                opt = option;
                                break;
                            }
                        }
                        if (opt != null) {
                            //Add to label.
                            vl.append(String.format("%s: ", variety.getLabel()));
                            vl.append(opt.getLabel());
                        }
                        break;
                    }
                    vl.append("\n");
                }
                // Example: value "L" with a first variety "Size" whose option "L" is labelled
                // "Large" gives "Size: Large\n". This line adds a second "\n", and the step below
                // removes the last one, leaving "Size: Large\n". With an empty value, only this
                // "\n" is added and then removed, so the label is empty but still visible.
                vl.append("\n");
                if (vl.length() > 0) {
                    int index = vl.lastIndexOf("\n");
                    if (index != -1) {
                        vl = vl.replace(index, index + 1, "");
                    }
                }

                customViewHolder.varieties.setText(vl.toString());
                customViewHolder.varieties.setVisibility(View.VISIBLE);
            } else {
                customViewHolder.varieties.setVisibility(View.GONE);
            }
            //Display product layout.
            customViewHolder.product.setVisibility(View.VISIBLE);

            //item image
            String imgString = imageUrl + product.getCoverImage() + imageSuffixLarge;
            // Loads the image at its original size with no animation and an encode quality of 50.
            // The URL is the prefix, then the cover image, then the suffix, joined as strings.
            RequestOptions options = new RequestOptions()
                    .dontAnimate()
                    .encodeQuality(50)
                    .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);

            // Skipped when the context has been collected. In that case the row keeps whatever
            // image its holder last showed.
            if(this.context != null && this.context.get() != null) {
                Glide.with(this.context.get())
                        .load(imgString)
                        .apply(options)
                        .into(customViewHolder.image);
            }

            //item name
            customViewHolder.name.setText(product.getName());

            //item details
            if (!DataHelper.isNullOrEmpty(product.getSize()))
                customViewHolder.size.setText(String.format(" \u2022 %s", product.getSize()));

            // A non-empty status with the item not marked unavailable selects the full row. An
            // empty status, or an item marked not available, falls through to the unavailable
            // layout at the end.
            if (!DataHelper.isNullOrEmpty(product.getStatus()) && !shoppingListItem.getNotAvailable()) {
                customViewHolder.substitution.setVisibility(View.VISIBLE);
                customViewHolder.unvtext.setVisibility(View.GONE);
                customViewHolder.remove.setVisibility(View.GONE);

                customViewHolder.qtyAdd.setBackgroundColor(Theme.secondaryColor);
                customViewHolder.qtyAdd.setColorFilter(Color.WHITE);

                if (currentItemSelected) {
                    customViewHolder.qty_menu.setVisibility(View.VISIBLE);
                } else {
                    customViewHolder.qty_menu.setVisibility(View.GONE);
                }

                Store store = context != null && context.get() != null ? Preferences.getUserStore(context.get()) : null;
                // A missing store maps to "" and so to the default case.
                switch (store != null ? store.getPriceMode() : "") {
                    // This mode hides the price and the tax label.
                    case "dont_show_price":
                        customViewHolder.price.setVisibility(View.GONE);
                        customViewHolder.tax_label.setVisibility(View.GONE);
                        break;

                    // Shows a prompt to choose a store in the sale color. Tapping it reports
                    // "price" with this row's item and position.
                    case "select_price_required_store":
                        customViewHolder.selectStore.setVisibility(View.VISIBLE);
                        customViewHolder.selectStore.setTextColor(Theme.saleColor);
                        customViewHolder.selectStore.setOnClickListener(view -> {
                            if (CartItemAdapter.this.listener != null) {
                                CartItemAdapter.this.listener.onItemClick(shoppingListItems, "price", shoppingListItem, i, customViewHolder);
                            }
                        });
                        break;

                    default:
                        customViewHolder.selectStore.setVisibility(View.GONE);
                        // Offer proximity indicators are hidden first and shown again only when a
                        // sale price exists.
                        String salePrice = DataHelper.getSalePrice(shoppingListItem, product);
                        customViewHolder.llOfferProximity.setVisibility(View.GONE);
                        customViewHolder.llClippableOfferProximity.setVisibility(View.GONE);
                        // The offer rings need a sale price from DataHelper.getSalePrice. qty is
                        // the item's quantity truncated to int, so 2.7 becomes 2.
                        if (!DataHelper.isNullOrEmpty(salePrice)) {
                            //item prices
                            int qty = (int) shoppingListItems.get(i).getQuantity().doubleValue();
                            //Check and set offer available label
                            if (offerProximity != null) {
                                availableOfferProximity(offerProximity, qty, customViewHolder);
                            } else {
                                customViewHolder.llOfferProximity.setVisibility(View.GONE);
                            }
                            if (clippableOfferProximity != null) {
                                availableClippableOfferProximity(clippableOfferProximity, qty, customViewHolder);
                            } else {
                                customViewHolder.llClippableOfferProximity.setVisibility(View.GONE);
                            }
                        }
                        // Three price layouts, tried in order. First: sale dates are enabled and
                        // the product has a sale price plus start and finish dates, so the sale
                        // price is shown with its date range. Second: the product has only a sale
                        // price, so it is shown alone. Third: only the regular price is shown, in
                        // gray. In the first two, the regular price is struck through unless
                        // DataHelper.dontCrossPrice says otherwise.
                        if (enableSaleDateMd && !DataHelper.isNullOrEmpty(product.getSalePrice()) && customViewHolder.sale_price != null && !DataHelper.isNullOrEmpty(product.getSaleStartDate()) && !DataHelper.isNullOrEmpty(product.getSaleFinishDate())) {
                            customViewHolder.sale_price.setTextColor(Theme.saleColor);
                            if (!DataHelper.isNullOrEmpty(DataHelper.getSalePriceMd(shoppingListItem, product))) {
                                // A markdown sale text from DataHelper takes priority over the
                                // price-and-dates string built below.
                                customViewHolder.sale_price.setText(DataHelper.markdownToHtml(DataHelper.getSalePriceMd(shoppingListItem, product)));
                            } else {
                                try {
                                    // If either date fails to parse, the catch shows the sale
                                    // price in bold without dates.
                                    customViewHolder.sale_price.setText(Html.fromHtml("<b>" + salePrice + "</b> (" + DataHelper.saleDateWithFormat(product.getSaleStartDate(), DataHelper.getDateFormat(currency)) + "-" + DataHelper.saleDateWithFormat(product.getSaleFinishDate(), DataHelper.getDateFormat(currency)) + ")"));
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                    customViewHolder.sale_price.setText(Html.fromHtml("<b>" + salePrice + "</b>"));
                                    customViewHolder.sale_price.setTextColor(Theme.saleColor);
                                }
                            }
                            // The regular price falls back to the base price and then to an empty
                            // string. For example, price "" with base 3.5 shows "3.5" in bold.
                            customViewHolder.price.setText(Html.fromHtml("<b>" + (!DataHelper.isNullOrEmpty(product.getPrice()) ? product.getPrice() : product.getBasePrice() != null ? String.valueOf(product.getBasePrice()) : "") + "</b>"));
                            if (DataHelper.dontCrossPrice(product)) {
                                // Setting the flags to 0 removes strike-through left by an earlier
                                // item, along with any other paint flags on the view.
                                customViewHolder.price.setPaintFlags(0);
                            } else {
                                // ORing keeps the existing paint flags and adds strike-through.
                                customViewHolder.price.setPaintFlags(customViewHolder.price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                            }
                            customViewHolder.sale_price.setVisibility(View.VISIBLE);
                        } else if (!DataHelper.isNullOrEmpty(product.getSalePrice()) && customViewHolder.sale_price != null) {
                            if (!DataHelper.isNullOrEmpty(DataHelper.getSalePriceMd(shoppingListItem, product))) {
                                customViewHolder.sale_price.setText(DataHelper.markdownToHtml(DataHelper.getSalePriceMd(shoppingListItem, product)));
                            } else {
                                customViewHolder.sale_price.setText(Html.fromHtml("<b>" + salePrice + "</b>"));
                                customViewHolder.sale_price.setTextColor(Theme.saleColor);

                            }
                            customViewHolder.price.setText(Html.fromHtml("<b>" + (!DataHelper.isNullOrEmpty(product.getPrice()) ? product.getPrice() : product.getBasePrice() != null ? String.valueOf(product.getBasePrice()) : "") + "</b>"));
                            if (DataHelper.dontCrossPrice(product)) {
                                customViewHolder.price.setPaintFlags(0);
                            } else {
                                customViewHolder.price.setPaintFlags(customViewHolder.price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                            }
                            customViewHolder.sale_price.setVisibility(View.VISIBLE);
                        } else if (customViewHolder.price != null) {
                            // Clears strike-through and hides the sale price, so a recycled row
                            // that last showed a sale does not keep it.
                            customViewHolder.price.setPaintFlags(0);
                            customViewHolder.price.setText(Html.fromHtml("<b>" + (!DataHelper.isNullOrEmpty(product.getPrice()) ? product.getPrice() : product.getBasePrice() != null ? String.valueOf(product.getBasePrice()) : "") + "</b>"));
                            customViewHolder.price.setTextColor(Theme.grayDarkerColor);

                            customViewHolder.sale_price.setText("");
                            customViewHolder.sale_price.setVisibility(View.GONE);
                        }
                        // The tax label shows the product's tax class label, or is hidden when
                        // there is none.
                        if (!DataHelper.isNullOrEmpty(product.getTax_class_label())) {
                            customViewHolder.tax_label.setText(product.getTax_class_label());
                            customViewHolder.tax_label.setVisibility(View.VISIBLE);
                        } else {
                            customViewHolder.tax_label.setVisibility(View.GONE);
                        }
                        if (!DataHelper.isNullOrEmpty(product.getSize()))
                            customViewHolder.size.setText(String.format(" \u2022 %s", product.getSize()));

                        break;
                }
                // The price disclaimer wins over the sale price disclaimer when both are set. With
                // neither, the view is emptied and hidden.
                if (DataHelper.isNullOrEmpty(product.getSalePriceDisclaimer()) && DataHelper.isNullOrEmpty(product.getPriceDisclaimer())) {
                    customViewHolder.disclaimer.setText("");
                    customViewHolder.disclaimer.setVisibility(View.GONE);
                } else {
                    String disclaimer = !DataHelper.isNullOrEmpty(product.getPriceDisclaimer()) ? product.getPriceDisclaimer() : product.getSalePriceDisclaimer();
                    customViewHolder.disclaimer.setText(disclaimer);
                    customViewHolder.disclaimer.setTextColor(Theme.saleColor);
                    customViewHolder.disclaimer.setVisibility(View.VISIBLE);
                }
                // The item total is shown as the ready-made string the item carries. When it is
                // empty, the view is cleared and hidden.
                if (!DataHelper.isNullOrEmpty(shoppingListItem.getItemTotalDisplay())) {
                    customViewHolder.totalDisplay.setText(shoppingListItem.getItemTotalDisplay());
                    customViewHolder.totalDisplay.setVisibility(View.VISIBLE);
                } else {
                    customViewHolder.totalDisplay.setText("");
                    customViewHolder.totalDisplay.setVisibility(View.GONE);
                }

                //item checkbox
                if ((Preferences.getUserStore(this.context.get()) != null && Preferences.getUserStore(this.context.get()).getAllowShoppingListCrossing()) || (this.shoppingList != null && this.shoppingList.getTotalCrossedItemQuantity().intValue() > 0)) {
                    customViewHolder.l_check.setVisibility(View.VISIBLE);
                    // A crossed item gets a tinted check, a struck-through name and an overlay.
                    // The other branch removes each of these, so a recycled row flips cleanly
                    // either way.
                    if (shoppingListItem.getIsCrossed()) {
                        Drawable d = ContextCompat.getDrawable(this.context.get(), R.mipmap.fp_icon_check);
                        customViewHolder.check.setImageDrawable(d);
                        customViewHolder.check.setColorFilter(Theme.primaryColor, PorterDuff.Mode.SRC_ATOP);
                        customViewHolder.name.setPaintFlags(customViewHolder.name.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        customViewHolder.checkOverlay.setVisibility(View.VISIBLE);
                    } else {
                        Drawable d = ContextCompat.getDrawable(this.context.get(), R.mipmap.fp_icon_uncheck);
                        customViewHolder.check.setImageDrawable(d);
                        customViewHolder.check.clearColorFilter();
                        customViewHolder.name.setPaintFlags(customViewHolder.name.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
                        customViewHolder.checkOverlay.setVisibility(View.GONE);
                    }
                } else {
                    customViewHolder.l_check.setVisibility(View.GONE);
                }

                // The size ratio text is cleared and hidden when the product has none, so a
                // recycled row drops the old text.
                if (!DataHelper.isNullOrEmpty(product.getQuantitySizeRatioDescription())) {
                    customViewHolder.size_ratio_desc.setText(product.getQuantitySizeRatioDescription());
                    customViewHolder.size_ratio_desc.setVisibility(View.VISIBLE);
                } else {
                    customViewHolder.size_ratio_desc.setText("");
                    customViewHolder.size_ratio_desc.setVisibility(View.GONE);
                }

                //item quantity
                Double qty = shoppingListItem.getQuantity();
                customViewHolder.quantity.setText(DataHelper.formatDouble(qty));

                // The quantity unit is picked in order. Examples: qty 2 with label "cans" shows
                // "cans"; qty 1 with singular "can" shows "can"; qty 1 with no singular but label
                // "cans" shows "cans"; qty 0 with no labels is hidden; qty 0.5 with no labels and
                // size "12 oz" shows "12 oz".
                if(qty > 1 && !DataHelper.isNullOrEmpty(product.getQuantityLabel())) {
                    customViewHolder.qty_size.setText(product.getQuantityLabel());
                    customViewHolder.qty_size.setVisibility(View.VISIBLE);
                } else if(qty <= 1 && !DataHelper.isNullOrEmpty(product.getQuantityLabelSingular())) {
                    customViewHolder.qty_size.setText(product.getQuantityLabelSingular());
                    customViewHolder.qty_size.setVisibility(View.VISIBLE);
                } else if(!DataHelper.isNullOrEmpty(product.getQuantityLabel())) {
                    customViewHolder.qty_size.setText(product.getQuantityLabel());
                    customViewHolder.qty_size.setVisibility(View.VISIBLE);
                } else if (qty == 0){
                    customViewHolder.qty_size.setText("");
                    customViewHolder.qty_size.setVisibility(View.GONE);
                } else if (!DataHelper.isNullOrEmpty(product.getSize())){
                    customViewHolder.qty_size.setText(product.getSize());
                    customViewHolder.qty_size.setVisibility(View.VISIBLE);
                } else {
                    customViewHolder.qty_size.setText("");
                    customViewHolder.qty_size.setVisibility(View.GONE);
                }

                /*
                 * Change label according to varieties availability.
                 */
                Theme.setRoundBackgroundForText(customViewHolder.l_quantity, qty);
                customViewHolder.l_quantity.setVisibility(View.VISIBLE);
                // Screen reader text depends on whether the product has varieties: it names either
                // the product page or changing the quantity.
                customViewHolder.l_quantity.setContentDescription(product.hasVarieties() ? this.context.get().getString(R.string.lbl_product_page) : this.context.get().getString(R.string.lbl_change_product_quantity));


                // Substitution is hidden when any of these holds: no substitution types or no
                // store configuration, an empty type list, productHasSubstituions returning false,
                // a product with no substitution type ids, or a store without substitutions. The
                // null checks come first, so the later calls are never made on null.
                if ((this.substitutionTypes == null || this.storeConfiguration == null || this.substitutionTypes.getItems().size() <= 0) || !productHasSubstituions() || shoppingListItem.getProduct().getSubstitutionTypeIds().size() <= 0 || !this.storeConfiguration.getHasSubstitutions()) {
                    customViewHolder.substitution.setVisibility(View.GONE);
                } else {
                    // Walks every substitution type and writes the name of each one whose id
                    // equals the item's substitutionTypeId. The last match wins. With no match,
                    // the text is left as it was.
                    int ik = 0;
                    while (true) {
                        int ik2 = ik;
                        if (ik2 >= this.substitutionTypes.getItems().size()) {
                            break;
                        }
                        if (this.substitutionTypes.getItems().get(ik2).getId().equals(shoppingListItem.getSubstitutionTypeId())) {
                            customViewHolder.substitution.setText(this.substitutionTypes.getItems().get(ik2).getName());
                        }
                        ik = ik2 + 1;
                    }
                    customViewHolder.substitution.setVisibility(View.VISIBLE);
                }

                // The coupon block shows the offer name and then either a clip prompt or a clipped
                // label, depending on isClipped.
                if(product.getClippableOffer() != null && customViewHolder.lClippedCoupon != null) {
                    customViewHolder.lClippedCoupon.setVisibility(View.VISIBLE);
                    customViewHolder.tvCouponName.setText(product.getClippableOffer().getName());
                    if(product.getClippableOffer().getIsClipped()) {
                        customViewHolder.tvCouponClip.setVisibility(View.GONE);
                        customViewHolder.tvCouponClipped.setVisibility(View.VISIBLE);
                    } else {
                        customViewHolder.tvCouponClip.setVisibility(View.VISIBLE);
                        customViewHolder.tvCouponClipped.setVisibility(View.GONE);
                    }
                } else if(customViewHolder.lClippedCoupon != null){
                    customViewHolder.lClippedCoupon.setVisibility(View.GONE);
                }

                // Listeners are set again on every bind, replacing the old ones, so each lambda
                // captures this bind's item and position i.
                customViewHolder.itemView.setOnClickListener(view -> {
                    if (listener != null) {
                        listener.onItemClick(shoppingListItems, "description", shoppingListItem, i, customViewHolder);
                    }
                });

                // An item with varieties reports "description" instead of opening the quantity
                // menu. Otherwise the menu is shown at once and "qty" is reported.
                customViewHolder.l_quantity.setOnClickListener(view -> {
                    if (shoppingListItem.hasVarieties()) {
                        if (listener != null) {
                            listener.onItemClick(shoppingListItems, "description", shoppingListItem, i, customViewHolder);
                        }
                    } else {
                        customViewHolder.itemView.findViewById(R.id.qty_menu).setVisibility(View.VISIBLE);

                        if (listener != null) {
                            listener.onItemClick(shoppingListItems, "qty", shoppingListItem, i, customViewHolder);
                        }
                    }
                });

                customViewHolder.qtyAdd.setOnClickListener(view -> {
                    if (listener != null) {
                        listener.onItemClick(shoppingListItems, "add", shoppingListItem, i, customViewHolder);
                    }
                });

                customViewHolder.qtySubtract.setOnClickListener(view -> {
                    if (listener != null) {
                        listener.onItemClick(shoppingListItems, "subtract", shoppingListItem, i, customViewHolder);
                    }
                });

                // Reports "remove" from the quantity menu. The unavailable row's remove icon sends
                // the same action.
                customViewHolder.qtyRemove.setOnClickListener(view -> {
                    if (listener != null) {
                        listener.onItemClick(shoppingListItems, "remove", shoppingListItem, i, customViewHolder);
                    }
                });

                customViewHolder.qtyLabel.setOnClickListener(view -> {
                    customViewHolder.itemView.findViewById(R.id.qty_menu).setVisibility(View.GONE);

                    if (listener != null) {
                        listener.onItemClick(shoppingListItems, "qtylabel", shoppingListItem, i, customViewHolder);
                    }
                });

                customViewHolder.substitution.setOnClickListener(view -> {
                    if (listener != null) {
                        listener.onItemClick(shoppingListItems, "substitution", shoppingListItem, i, customViewHolder);
                    }
                });

                // The crossed flag is flipped on the item before the listener runs, so the
                // listener sees the new state. The check icon changes only on the next bind.
                customViewHolder.l_check.setOnClickListener(view -> {
                    shoppingListItem.setIsCrossed(!shoppingListItem.getIsCrossed());

                    if (listener != null) {
                        listener.onItemClick(shoppingListItems, "cross", shoppingListItem, i, customViewHolder);
                    }
                });

                // Reports "qty.popups" only for items without varieties.
                customViewHolder.qtyLabel.setOnClickListener(view -> {
                    if (!shoppingListItem.hasVarieties()) {
                        if (listener != null) {
                            listener.onItemClick(shoppingListItems, "qty.popups", shoppingListItem, i, customViewHolder);
                        }
                    }
                });

                // Like the others, this handler checks for a null listener.
                customViewHolder.tvCouponClip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onItemClick(shoppingListItems, "coupon.clip", shoppingListItem, i, customViewHolder);
                        }
                    }
                });

                // An empty note hides the note view.
                if (!DataHelper.isNullOrEmpty(shoppingListItem.getNote())) {
                    customViewHolder.note.setVisibility(View.VISIBLE);
                    customViewHolder.note.setText(shoppingListItem.getNote().trim());
                } else {
                    customViewHolder.note.setVisibility(View.GONE);
                }

                // Reads modules.list.hideNote from the store configuration JSON. When it is true,
                // the note is hidden even if the item has one. If any level is missing, the note
                // stays as set above.
                JsonObject configJson = storeConfiguration != null ? storeConfiguration.json : null;
                JsonObject modulesJson = configJson != null && configJson.has("modules") ? configJson.getAsJsonObject("modules") : null;
                JsonObject listJson = modulesJson != null && modulesJson.has("list") ? modulesJson.get("list").getAsJsonObject() : null;

                if(listJson != null) {
                    if(listJson.has("hideNote") && listJson.get("hideNote").getAsBoolean()) {
                        customViewHolder.note.setVisibility(View.GONE);
                    }
                }

            } else {
                // Unavailable row: the quantity box and substitution are hidden, and the
                // not-available text and a black remove icon are shown. Tapping remove reports
                // "remove".
                customViewHolder.substitution.setVisibility(View.GONE);
                customViewHolder.unvtext.setVisibility(View.VISIBLE);
                customViewHolder.l_quantity.setVisibility(View.GONE);
                customViewHolder.remove.setVisibility(View.VISIBLE);
                customViewHolder.remove.setColorFilter(Color.BLACK);
                customViewHolder.remove.setOnClickListener(view -> {
                    if (listener != null) {
                        listener.onItemClick(shoppingListItems, "remove", shoppingListItem, i, customViewHolder);
                    }
                });

                customViewHolder.lClippedCoupon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns false when the store configuration has no substitutions. It also returns false when
     * the product configuration list, walked in order, ends its run of disallow_substitutions keys
     * on true; the last item carrying that key decides. Example: flag false on the first item,
     * true on the second gives false. With no list or a total of 0, only the store setting counts.
     * The loop runs up to getTotal, so the items list must hold at least that many entries.
     */
    private boolean productHasSubstituions() {
        ServiceProviderConfigurations li = Preferences.getProductConfigurationSpc(this.context.get());
        boolean isProductSelected = true, hasSubstituions = true;

        if (li != null && li.getTotal().intValue() > 0) {
            boolean dj = true;
            int ik = 0;
            while (true) {
                int ik2 = ik;
                if (ik2 >= li.getTotal().intValue()) {
                    break;
                }
                JsonObject gson = li.getItems().get(ik2).getJson();
                if (gson != null && gson.has("config") && gson.getAsJsonObject("config") != null && gson.getAsJsonObject("config").has("disallow_substitutions")) {
                    dj = !gson.getAsJsonObject("config").get("disallow_substitutions").getAsBoolean();
                }
                ik = ik2 + 1;
            }
            isProductSelected = dj;
        }
        if (!isProductSelected || !this.storeConfiguration.getHasSubstitutions()) {
            hasSubstituions = false;
        }
        return hasSubstituions;
    }

    private boolean isPositionFooter(int position) {
        return position == shoppingListItems.size();
    }


    /**
     * Holds one cart row's views. ButterKnife fills the annotated fields in the constructor
     * through the matching ViewBinding class, and each lookup there is required.
     */
    public class CustomViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.check)
        ImageView check;
        @BindView(R.id.check_overlay)
        LinearLayout checkOverlay;
        @BindView(R.id.cross_progress)
        ProgressBar crossProgress;
        @BindView(R.id.disclaimer)
        TextView disclaimer;
        @BindView(R.id.image)
        ImageView image;
        @BindView(R.id.l_check)
        LinearLayout l_check;
        @BindView(R.id.l_item_quantity)
        LinearLayout l_item_quantity;
        @BindView(R.id.l_quantity)
        LinearLayout l_quantity;
        @BindView(R.id.name)
        TextView name;
        @BindView(R.id.note)
        TextView note;
        @BindView(R.id.price)
        TextView price;
        @BindView(R.id.product)
        RelativeLayout product;
        @BindView(R.id.qty_add)
        ImageView qtyAdd;
        @BindView(R.id.qty_label)
        TextView qtyLabel;
        /**
         * Shown when currentItemSelected is true at bind time, or at once when l_quantity is
         * tapped for an item without varieties.
         */
        @BindView(R.id.qty_menu)
        RelativeLayout qty_menu;
        @BindView(R.id.qty_remove)
        ImageView qtyRemove;
        @BindView(R.id.qty_size)
        TextView qty_size;
        @BindView(R.id.qty_subtract)
        ImageView qtySubtract;
        @BindView(R.id.quantity)
        TextView quantity;
        @BindView(R.id.remove)
        ImageView remove;
        @BindView(R.id.sale_price)
        TextView sale_price;
        @BindView(R.id.select_store)
        TextView selectStore;
        @BindView(R.id.size)
        TextView size;
        @BindView(R.id.size_ratio_desc)
        TextView size_ratio_desc;
        @BindView(R.id.substitution)
        TextView substitution;
        @BindView(R.id.tax_label)
        TextView tax_label;
        @BindView(R.id.total_display)
        TextView totalDisplay;
        @BindView(R.id.not_available)
        TextView unvtext;
        @BindView(R.id.varieties)
        TextView varieties;
        @BindView(R.id.ll_offer_proximity)
        LinearLayout llOfferProximity;
        @BindView(R.id.offer_circular_progress_indicator)
        CircularProgressIndicator offerCircularProgressIndicator;
        @BindView(R.id.img_offer_tag)
        ImageView imgOfferTag;
        @BindView(R.id.img_offer_check)
        ImageView imgOfferCheck;
        @BindView(R.id.tv_offer_claimed)
        TextView tvOfferClaimed;
        @BindView(R.id.ll_clippable_offer_proximity)
        LinearLayout llClippableOfferProximity;
        @BindView(R.id.clippable_circular_progress_indicator)
        CircularProgressIndicator clippableCircularProgressIndicator;
        @BindView(R.id.img_clippable_offer_tag)
        ImageView imgClippableOfferTag;
        @BindView(R.id.img_clippable_check)
        ImageView imgClippableCheck;
        @BindView(R.id.tv_coupon_claimed)
        TextView tvCouponClaimed;
        @BindView(R.id.coupon_name)
        TextView tvCouponName;
        @BindView(R.id.coupon_clip)
        TextView tvCouponClip;
        @BindView(R.id.coupon_clipped)
        TextView tvCouponClipped;
        @BindView(R.id.l_clipped_coupon)
        LinearLayout lClippedCoupon;


        public CustomViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Zero when no list has been set, as with the context-only constructor before updateDataSet.
     */
    @Override
    public int getItemCount() {
        return shoppingListItems != null ? shoppingListItems.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses this one type, so onCreateViewHolder ignores viewType.
        return TYPE_ITEM;
    }

    /**
     * Shows the offer ring only when the offer has a positive minimum quantity and the row's
     * quantity is positive. The minimum becomes an int by parsing the string from
     * DataHelper.formatDouble.
     */
    private void availableOfferProximity(OfferProximity offerProximity, int qty, CustomViewHolder customViewHolder) {
        if (offerProximity.getQuantityMinimum() > 0 && qty > 0) {
            customViewHolder.llOfferProximity.setVisibility(View.VISIBLE);
            customViewHolder.tvOfferClaimed.setText(offerProximity.getOfferProximityMessage());
            int offerProximityMinQty = Integer.parseInt(DataHelper.formatDouble(offerProximity.getQuantityMinimum()));
            int requiredQuantity = offerProximity.getRequiredQuantityToAvailOffer();
            if (offerProximityMinQty > 0) {
                progressIndicatorCounting(qty, offerProximityMinQty, requiredQuantity, customViewHolder);
            }
        }
    }

    /**
     * Ring progress in percent. While more items are still required, progress is qty*100/min with
     * integer division, drawn in the sale color with the tag icon; for example, qty 2 with min 3
     * gives 66. When nothing more is required, progress is min*100/min, which is 100, drawn green
     * with the check icon.
     */
    private void progressIndicatorCounting(int qty, int offerProximityMinQty, int requiredQuantity, CustomViewHolder customViewHolder) {
        if (requiredQuantity > 0) {
            customViewHolder.imgOfferTag.setVisibility(View.VISIBLE);
            customViewHolder.imgOfferCheck.setVisibility(View.GONE);
            int progress = (qty * 100) / offerProximityMinQty;
            customViewHolder.offerCircularProgressIndicator.setProgress(progress);
            customViewHolder.offerCircularProgressIndicator.setIndicatorColor(Theme.saleColor);
            customViewHolder.tvOfferClaimed.setTextColor(Theme.saleColor);
        } else {
            customViewHolder.imgOfferTag.setVisibility(View.GONE);
            customViewHolder.imgOfferCheck.setVisibility(View.VISIBLE);
            int progress = (offerProximityMinQty * 100) / offerProximityMinQty;
            customViewHolder.offerCircularProgressIndicator.setProgress(progress);
            customViewHolder.offerCircularProgressIndicator.setIndicatorColor(Theme.getCircularProgressIndicatorGreen());
            customViewHolder.tvOfferClaimed.setTextColor(Theme.getCircularProgressIndicatorGreen());
        }
    }

    /**
     * Same rules as availableOfferProximity, applied to the clippable offer's ring, message and
     * icons.
     */
    private void availableClippableOfferProximity(ClippableOfferProximity clippableOfferProximity, int qty, CustomViewHolder customViewHolder) {
        if (clippableOfferProximity.getQuantityMinimum() > 0 && qty > 0) {
            customViewHolder.llClippableOfferProximity.setVisibility(View.VISIBLE);
            customViewHolder.tvCouponClaimed.setText(clippableOfferProximity.getOfferProximityMessage());
            int offerProximityMinQty = Integer.parseInt(DataHelper.formatDouble(clippableOfferProximity.getQuantityMinimum()));
            int requiredQuantity = clippableOfferProximity.getRequiredQuantityToAvailOffer();
            if (offerProximityMinQty > 0) {
                progressIndicatorCountingClippable(qty, offerProximityMinQty, requiredQuantity, customViewHolder);
            }
        }
    }

    /**
     * Same math as progressIndicatorCounting. For example, qty 1 with min 4 gives 25 while more is
     * required, and 100 with the check icon once nothing more is required.
     */
    private void progressIndicatorCountingClippable(int qty, int offerProximityMinQty, int requiredQuantity, CustomViewHolder customViewHolder) {
        if (requiredQuantity > 0) {
            customViewHolder.imgClippableOfferTag.setVisibility(View.VISIBLE);
            customViewHolder.imgClippableCheck.setVisibility(View.GONE);
            int progress = (qty * 100) / offerProximityMinQty;
            customViewHolder.clippableCircularProgressIndicator.setProgress(progress);
            customViewHolder.clippableCircularProgressIndicator.setIndicatorColor(Theme.saleColor);
            customViewHolder.tvCouponClaimed.setTextColor(Theme.saleColor);
        } else {
            customViewHolder.imgClippableOfferTag.setVisibility(View.GONE);
            customViewHolder.imgClippableCheck.setVisibility(View.VISIBLE);
            int progress = (offerProximityMinQty * 100) / offerProximityMinQty;
            customViewHolder.clippableCircularProgressIndicator.setProgress(progress);
            customViewHolder.clippableCircularProgressIndicator.setIndicatorColor(Theme.getCircularProgressIndicatorGreen());
            customViewHolder.tvCouponClaimed.setTextColor(Theme.getCircularProgressIndicatorGreen());
        }
    }
}
