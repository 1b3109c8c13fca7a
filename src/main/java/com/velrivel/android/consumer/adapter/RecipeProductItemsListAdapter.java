/*
 * Builds a recipe's ingredient list. Each JSON object in items becomes a row with the ingredient
 * name, and when it lists product ids, one nested row for each matching Product in products.
 * onBindViewHolder clears the holder's nested container, then calls productsdetailed to inflate
 * product rows with their image, size, price and sale details, and finally picks which add control
 * the ingredient row shows. Taps leave through two listeners: OnItemClickListener for ingredient
 * rows with no linked products, and OnProductClickListener for the add button inside a nested
 * product row. updateDataSet swaps both data sources and redraws every row.
 */
package com.velrivel.android.consumer.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.model.products.Product;
import com.velrivel.android.consumer.model.serviceproviderconfigurations.ServiceProviderConfigurations;
import com.velrivel.android.consumer.utils.Preferences;
import com.velrivel.android.consumer.utils.Theme;
import com.google.gson.JsonArray;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.util.List;

public class RecipeProductItemsListAdapter extends RecyclerView.Adapter<RecipeProductItemsListAdapter.CustomViewHolder> {

    /**
     * Held weakly, so the adapter does not keep the context alive; image loads are skipped once
     * get() returns null.
     */
    private final WeakReference<Context> context;


    /**
     * Listener
     */

    public interface OnItemClickListener {
        // isProduct is true when value is a product id, otherwise a search term or ingredient name
        void onItemClick(String value, String ingredient, boolean isProduct);
    }
    public interface OnProductClickListener {
        void onProductClick(String id, String name, boolean add);
    }

    /**
     * JSON array of ingredient objects. Each element must be a JSON object, because binding calls
     * getAsJsonObject on it. The keys read are "ingredient", "search_term", "product_id" and
     * "product_ids".
     */
    JsonArray items;
    /**
     * Catalog that the ids in items are matched against; it must be non-null whenever a row has
     * "product_id" or "product_ids", because productsdetailed iterates it.
     */
    List<Product> products;
    /**
     * For rows without linked products, true shows the text add-to-list button and false shows the
     * icon button.
     */
    boolean showAddToCartBtn;
    OnItemClickListener on;
    OnProductClickListener product_listener;

    /**
     * Unboxed in onBindViewHolder, so it must not be null; false hides both add controls on every
     * row.
     */
    private Boolean hasProducts;
    private String imageUrl;
    private String imageSuffixMedium;
    /**
     * Refreshed from Preferences on each bind and read by productsdetailed to pick the format for
     * sale dates.
     */
    private ServiceProviderConfigurations currency;

    /**
     * Constructor
     */
    public RecipeProductItemsListAdapter(Boolean hasProducts, Context context, String url, String sufmed, List<Product> products, JsonArray categories, boolean showAddToCartBtn, OnItemClickListener listener, OnProductClickListener listener_products) {
        // A null categories array becomes an empty one, so getItemCount starts at 0. updateDataSet
        // stores its argument as given, and getItemCount still treats a null array as empty.
        this.items = categories == null ? new JsonArray() : categories;
        this.on = listener;
        this.showAddToCartBtn = showAddToCartBtn;
        this.products = products;
        this.product_listener = listener_products;
        this.imageUrl = url;
        this.imageSuffixMedium = sufmed;
        this.context = new WeakReference<>(context);
        this.hasProducts = hasProducts;

    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_recipe_list_row, parent, false);
        return new CustomViewHolder(itemView);
    }

    /**
     * Replaces both sources together and redraws every row, because each row's product views are
     * built from both.
     */
    public void updateDataSet(JsonArray categories, List<Product> products) {
        this.items = categories;
        this.products = products;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull CustomViewHolder holder, int position) {
        // Ingredient text is set only when present; the content description below leaves the name
        // out when it is missing.
        if (items.get(position).getAsJsonObject() != null && items.get(position).getAsJsonObject().get("ingredient") != null) {
            holder.name.setText(items.get(position).getAsJsonObject().get("ingredient").getAsString());
        }
        // Product rows from earlier bindings are cleared before the rows for this item are added.
        holder.extraproducts.removeAllViews();
        // Stays hidden until productsdetailed finds at least one matching product, which makes it
        // visible again.
        holder.extraproducts.setVisibility(View.GONE);
        productsdetailed(holder, position);

        // Falls back to an empty name, so every "|productName|" in the label string is replaced
        // with nothing rather than left in place.
        String labelName = items.get(position).getAsJsonObject().get("ingredient") != null ? items.get(position).getAsJsonObject().get("ingredient").getAsString() : "";
        String s=context.get().getResources().getString(R.string.lbl_add_to_cart_productname).replace("|productName|", labelName);
        holder.add.setContentDescription(s);

        currency = Preferences.getCurrencyConfig(context.get());

        // Rows with linked products hide both ingredient add controls, because their nested
        // product rows carry their own add buttons.
        if (items.get(position).getAsJsonObject().has("product_ids") || items.get(position).getAsJsonObject().has("product_id")) {
            holder.addToCart.setVisibility(View.GONE);
            holder.add.setVisibility(View.GONE);
        } else {
            if (showAddToCartBtn) {
                holder.add.setVisibility(View.GONE);
                holder.addToCart.setVisibility(View.VISIBLE);
                // The listener keeps the position from bind time and reads items again when
                // clicked. The value sent is the search term if present (isProduct false),
                // otherwise the product id (true), otherwise the ingredient name. With no
                // ingredient the name becomes "Ingredient no." plus the position, so position 2
                // gives "Ingredient no.2".
                holder.addToCart.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String ingredient_name = "Ingredient no." + position;
                        if (items.get(position).getAsJsonObject() != null && items.get(position).getAsJsonObject().get("ingredient") != null) {
                            ingredient_name = items.get(position).getAsJsonObject().get("ingredient").getAsString();
                        }
                        if (items.get(position).getAsJsonObject() != null && items.get(position).getAsJsonObject().get("search_term") != null) {
                            on.onItemClick(items.get(position).getAsJsonObject().get("search_term").getAsString(), ingredient_name, false);
                        } else if (items.get(position).getAsJsonObject() != null && items.get(position).getAsJsonObject().get("product_id") != null) {
                            on.onItemClick(items.get(position).getAsJsonObject().get("product_id").getAsString(), ingredient_name, true);
                        } else {
                            on.onItemClick(ingredient_name, ingredient_name, false);
                        }
                    }
                });
            } else {
                holder.addToCart.setVisibility(View.GONE);
                holder.add.setVisibility(View.VISIBLE);
                // Chooses the value the same way as the text button above; only the view that
                // receives the click differs.
                holder.add.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String ingredient_name = "Ingredient no." + position;
                        if (items.get(position).getAsJsonObject() != null && items.get(position).getAsJsonObject().get("ingredient") != null) {
                            ingredient_name = items.get(position).getAsJsonObject().get("ingredient").getAsString();
                        }
                        if (items.get(position).getAsJsonObject() != null && items.get(position).getAsJsonObject().get("search_term") != null) {
                            on.onItemClick(items.get(position).getAsJsonObject().get("search_term").getAsString(), ingredient_name, false);
                        } else if (items.get(position).getAsJsonObject() != null && items.get(position).getAsJsonObject().get("product_id") != null) {
                            on.onItemClick(items.get(position).getAsJsonObject().get("product_id").getAsString(), ingredient_name, true);
                        } else {
                            on.onItemClick(ingredient_name, ingredient_name, false);
                        }
                    }
                });
            }
        }
        // Runs last so that it overrides both visibility choices above whenever the recipe has no
        // products.
        if (!hasProducts){
            holder.addToCart.setVisibility(View.GONE);
            holder.add.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // A null array from updateDataSet counts as empty.
        if (items != null)
            return items.size();

        return 0;
    }

    /**
     * View-holder
     */

    public class CustomViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.name)
        TextView name;

        @BindView(R.id.add_to_list)
        TextView addToCart;

        @BindView(R.id.add)
        ImageView add;

        @BindView(R.id.extraproducts)
        LinearLayout extraproducts;

        public CustomViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Fills the holder's extraproducts container with one inflated product row per match. With
     * "product_ids", the ids are taken in array order and each is compared with every product, so
     * a row appears for each matching id-product pair, at a cost of ids times products
     * comparisons. "product_ids" wins when both keys are present. With only "product_id", a
     * simpler row shows the name, size, image and plain price. The caller must clear the container
     * first.
     */
    public void productsdetailed(CustomViewHolder holder, final int position) {
        JsonArray jArray_productids = new JsonArray();
        if (items.get(position).getAsJsonObject().has("product_ids")) {
            JsonArray jArray_productids2 = items.get(position).getAsJsonObject().get("product_ids").getAsJsonArray();
            for (int i = 0; i < jArray_productids2.size(); i++) {
                for (int j = 0; j < products.size(); j++) {
                    if (jArray_productids2.get(i).getAsString().equals(products.get(j).getId())) {
                        holder.extraproducts.setVisibility(View.VISIBLE);
                        holder.extraproducts.setVerticalGravity(Gravity.NO_GRAVITY);
                        // A fresh row is inflated for each match, so the flags and texts set below
                        // never carry over from an earlier binding.
                        RelativeLayout _view = (RelativeLayout) LayoutInflater.from(holder.extraproducts.getContext()).inflate(R.layout.product_list_item, null);


                        TextView name = (TextView) _view.findViewById(R.id.name);
                        TextView price = (TextView) _view.findViewById(R.id.price);
                        TextView size = (TextView) _view.findViewById(R.id.size);
                        ImageView imagev = (ImageView) _view.findViewById(R.id.image);

                        LinearLayout l_sales = (LinearLayout) _view.findViewById(R.id.l_sale_price);
                        TextView sale = (TextView) _view.findViewById(R.id.sale_price);
                        TextView disclaimer = (TextView) _view.findViewById(R.id.price_disclaimer);
                        TextView disclaimerNote = _view.findViewById(R.id.price_note);

                        // An asterisk marks a sale price that has a disclaimer, and the same mark
                        // prefixes the disclaimer text, so sale "2.99" with disclaimer "Limited"
                        // shows "2.99*" and "*Limited".
                        String addOn = "";
                        if (!DataHelper.isNullOrEmpty(products.get(j).getSalePriceDisclaimer())) {
                            addOn = "*";
                        }

                        String regularPrice = products.get(j).getPrice();

                        // Plain concatenation: base "img/", cover "a1" and suffix "_m" give
                        // "img/a1_m", and any null part prints as "null".
                        String urlv = imageUrl + products.get(j).getCoverImage() + imageSuffixMedium;
                        RequestOptions options = new RequestOptions()
                                .dontAnimate()
                                .centerInside()
                                .encodeQuality(50)
                                .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
                        // Skipped once the context has been collected, which leaves the image view
                        // empty.
                        if (this.context != null && this.context.get() != null) {
                            Glide.with(this.context.get())
                                    .load(urlv)
                                    .apply(options)
                                    .into(imagev);
                        }

                        size.setText(products.get(j).getSize());
                        name.setText(products.get(j).getName());

                        // The sale layout needs a sale price that passes the empty check and a
                        // non-null regular price; otherwise the else branch shows the regular
                        // price alone.
                        if (!DataHelper.isNullOrEmpty(products.get(j).getSalePrice()) && regularPrice != null) {


                            // When a markdown sale label is present, it is shown in place of the
                            // raw sale price and its date range.
                            if (!DataHelper.isNullOrEmpty(products.get(j).getSalePriceMd())) {
                                // sale price
                                l_sales.setVisibility(View.VISIBLE);
                                sale.setText(String.format("%s%s", DataHelper.markdownToHtml(products.get(j).getSalePriceMd()), addOn));
                                sale.setTextColor(Theme.saleColor);
                            } else {
                                String sDates = "";
                                try {
                                    // Builds " (start-end)" from the sale start and finish dates
                                    // in the currency's date format; if either date fails to
                                    // parse, sDates stays empty and only the price is shown.
                                    sDates = String.format(" (%s", DataHelper.saleDateWithFormat(products.get(j).getSaleStartDate(), DataHelper.getDateFormat(currency))) + "-"
                                            + String.format("%s)", DataHelper.saleDateWithFormat(products.get(j).getSaleFinishDate(), DataHelper.getDateFormat(currency)));

                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                l_sales.setVisibility(View.VISIBLE);
                                // The date range is appended after the sale price.
                                sale.setText(String.format("%s%s", products.get(j).getSalePrice(), addOn));
                                sale.setTextColor(Theme.saleColor);
                                sale.append(sDates);
                                sale.setTextColor(Theme.saleColor);
                            }

                            if (!regularPrice.equals(sale)) {
                                price.setText(regularPrice);
                                price.setContentDescription(context.get().getString(R.string.used_to_be_txt_description) + regularPrice);
                                // Strike-through is added with a bitwise OR on the fresh row's
                                // paint flags, and only when shouldStrikethroughBasePrice returns
                                // true for the product's sale configuration type.
                                if (DataHelper.shouldStrikethroughBasePrice(products.get(j).getSaleConfigurationType()))
                                    price.setPaintFlags(price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                            }

                            String mayDisclaimer = products.get(j).getSalePriceDisclaimer();
                            if (!DataHelper.isNullOrEmpty(products.get(j).getSalePriceDisclaimer())) {
                                disclaimer.setText(String.format("%s%s", addOn, mayDisclaimer));
                                disclaimer.setVisibility(View.VISIBLE);
                                disclaimer.setTextColor(Theme.saleColor);

                            } else {
                                disclaimer.setText("");
                                disclaimer.setVisibility(View.GONE);
                            }

                            // The general price disclaimer is separate from the sale disclaimer
                            // and can show alongside it.
                            if (!DataHelper.isNullOrEmpty(products.get(j).getPriceDisclaimer())) {
                                disclaimerNote.setVisibility(View.VISIBLE);
                                disclaimerNote.setText(products.get(j).getPriceDisclaimer());
                            }

                        } else {
                            if (!DataHelper.isNullOrEmpty(products.get(j).getPriceDisclaimer())) {
                                disclaimerNote.setVisibility(View.VISIBLE);
                                disclaimerNote.setText(products.get(j).getPriceDisclaimer());
                            }
                            // Made visible first, then hidden again below when there is no sale
                            // price disclaimer.
                            disclaimer.setVisibility(View.VISIBLE);
                            String mayDisclaimer = products.get(j).getSalePriceDisclaimer();
                            if (!DataHelper.isNullOrEmpty(products.get(j).getSalePriceDisclaimer())) {
                                disclaimer.setText(String.format("%s%s", addOn, mayDisclaimer));
                                disclaimer.setVisibility(View.VISIBLE);
                                disclaimer.setTextColor(Theme.saleColor);

                            } else {
                                disclaimer.setText("");
                                disclaimer.setVisibility(View.GONE);
                            }

                            // Clears the sale text so that only the regular price shows.
                            sale.setText("");
                            sale.setText("");
                            price.setText(regularPrice);
                        }


                        holder.extraproducts.addView(_view);
                        // j is copied to a final local for the listener. The click looks up
                        // products at that index when tapped and always passes add as true.
                        final int finalJ = j;
                        _view.findViewById(R.id.add).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                product_listener.onProductClick(products.get(finalJ).getId(), products.get(finalJ).getName(), true);
                            }
                        });
                    }
                }
            }
        } else if (items.get(position).getAsJsonObject().has("product_id")) {
            // Single-id case: every product whose id equals "product_id" gets a row, with no sale,
            // disclaimer or strike-through handling.
            for (int j = 0; j < products.size(); j++) {
                if (items.get(position).getAsJsonObject().get("product_id").getAsString().equals(products.get(j).getId())) {
                    holder.extraproducts.setVisibility(View.VISIBLE);
                    holder.extraproducts.setVerticalGravity(Gravity.NO_GRAVITY);
                    RelativeLayout _view = (RelativeLayout) LayoutInflater.from(holder.extraproducts.getContext()).inflate(R.layout.product_list_item, null);

                    TextView name = (TextView) _view.findViewById(R.id.name);
                    TextView price = (TextView) _view.findViewById(R.id.price);
                    TextView size = (TextView) _view.findViewById(R.id.size);
                    ImageView imageView = (ImageView) _view.findViewById(R.id.image);


                    String urlv = imageUrl + products.get(j).getCoverImage() + imageSuffixMedium;
                    RequestOptions options = new RequestOptions()
                            .dontAnimate()
                            .centerInside()
                            .encodeQuality(50)
                            .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
                    if (this.context != null && this.context.get() != null) {
                        Glide.with(this.context.get())
                                .load(urlv)
                                .apply(options)
                                .into(imageView);
                    }

                    size.setText(products.get(j).getSize());
                    price.setText(products.get(j).getPrice());
                    name.setText(products.get(j).getName());

                    holder.extraproducts.addView(_view);
                    final int finalJ = j;
                    _view.findViewById(R.id.add).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            product_listener.onProductClick(products.get(finalJ).getId(), products.get(finalJ).getName(), true);
                        }
                    });
                }

            }
        }
    }
}
