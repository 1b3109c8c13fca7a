/*
 * Shows a product's nutrition facts panel. A product set through newInstance is read once the
 * layout is inflated in onCreateView. prepareViewTheme then fills the serving header, one row per
 * core nutrient from the parallel core and corenames arrays, rows for optional nutrients, and
 * finally a warning line. Values come from the first JsonObject in the product's nutrition list,
 * and per-nutrient keys are built by substituting each nutrient key into three string-resource
 * templates. Numbers are rounded to whole values, and text that is not numeric is shown as it is.
 */
package com.velrivel.android.consumer.fragments.products;

import android.os.Bundle;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.databinding.FragmentNutritionBinding;
import com.velrivel.android.consumer.databinding.NutritionListItemBinding;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.model.products.Product;
import com.google.gson.JsonObject;

import java.util.Locale;

public class NutritionFragment extends Fragment {
    private FragmentNutritionBinding binding;
    /**
     * Nutrient keys substituted into the resource templates. Entry i pairs with corenames[i], so
     * both arrays must keep the same order and length, and prepareViewTheme relies on indices 1,
     * 2, 6 and 7 being the sub-nutrients.
     */
    private final String[] core = {"total_fat", "saturated_fat", "trans_fat", "cholesterol", "sodium", "carbo", "fiber", "total_sugars", "protein"};
    private final String[] corenames = {"Total Fat", "Saturated Fat", "Trans Fat", "Cholesterol", "Sodium", "Total Carbohydrate", "Dietary Fiber", "Total Sugars", "Protein"};
    /**
     * Optional keys whose display names are derived from the key itself, e.g. vitamin_b6 becomes
     * "Vitamin b6".
     */
    private final String[] optionalNutrition = {"vitamin_a", "vitamin_c", "calcium", "iron", "vitamin_d", "vitamin_e", "vitamin_k", "thiamin", "riboflavin", "niacin", "vitamin_b6", "folate", "vitamin_b12", "biotin", "pantothenic_acid", "phosphorus", "iodine", "magnesium", "zinc", "selenium", "copper", "manganese", "chromium", "molybdenum", "cloride"};
    private Product product;
    private View rootView;

    public static NutritionFragment newInstance(Product product) {
        NutritionFragment fragment = new NutritionFragment();
        // The product is kept in a plain field rather than in the fragment's arguments. When it is
        // null, prepareViewTheme returns at once and the layout stays as inflated.
        fragment.product = product;
        return fragment;
    }

    @Override // androidx.fragment.app.Fragment
    public void onStart() {
        super.onStart();
    }

    @Override // androidx.fragment.app.Fragment
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            this.binding = FragmentNutritionBinding.inflate(inflater, container, false);
            this.rootView = this.binding.getRoot();
        } catch (InflateException e) {
            e.printStackTrace();
        }
        // Must follow inflation because prepareViewTheme writes into the binding's views.
        prepareViewTheme();
        return this.rootView;
    }

    public void prepareViewTheme() {
        Product product = this.product;
        // Returns with the layout untouched when there is no product or no nutrition entry.
        if (product == null || product.getNutritions() == null || product.getNutritions().size() == 0) {
            return;
        }
        // Only the first nutrition entry is used; an empty list returned above.
        JsonObject nutrition = (JsonObject) this.product.getNutritions().get(0);
        // get(0) can hold null, so each section checks nutrition before reading from it.
        if (nutrition != null) {
            try {
                // The count goes through DataHelper.numberToString and is placed before the
                // servings label; an absent key leaves only the label.
                this.binding.servingsPerContainer.setText(String.format("%s%s", nutrition.get("servings_per_container") != null && nutrition.has("servings_per_container") ? DataHelper.numberToString(nutrition.get("servings_per_container").getAsString()) : "", getString(R.string.lbl_servings_per_container)));
            } catch (NumberFormatException e) {
                // On NumberFormatException the JsonElement itself is formatted with %s, so its
                // toString form is shown before the label.
                this.binding.servingsPerContainer.setText(String.format("%s%s", nutrition.get("servings_per_container") != null && nutrition.has("servings_per_container") ? nutrition.get("servings_per_container") : "", getString(R.string.lbl_servings_per_container)));
            }
            this.binding.servingSize.setText((nutrition.get("serving_size") == null || !nutrition.has("serving_size")) ? "" : "( " + nutrition.get("serving_size").getAsString() + " )");
            try {
                // Calories are rounded to a whole number, e.g. 110.6 shows as "111". A value Gson
                // cannot read as a double, such as "abc", throws, and the catch then shows the raw
                // string instead.
                this.binding.calories.setText((nutrition.get("calories_per_serving") == null || !nutrition.has("calories_per_serving")) ? "" : String.format(Locale.getDefault(), "%.0f", Double.valueOf(nutrition.get("calories_per_serving").getAsDouble())));
            } catch (NumberFormatException e) {
                this.binding.calories.setText((nutrition.get("calories_per_serving") == null || !nutrition.has("calories_per_serving")) ? "" : nutrition.get("calories_per_serving").getAsString());
            }
        }
        // Rows are cleared first so that calling prepareViewTheme again does not append a second
        // set.
        this.binding.lNutrients.removeAllViews();
        if (nutrition != null) {
            this.binding.nutritionWarning.setText(R.string.nutrition_warning);
            // 0 and 8 are View.VISIBLE and View.GONE.
            this.binding.lNutrients.setVisibility(0);
            for (int i = 0; i < this.core.length; i++) {
                // Inflating against the root with attachToRoot false gives the row its layout
                // params without attaching it; addView below attaches it.
                View layout = getLayoutInflater().inflate(R.layout.nutrition_list_item, (ViewGroup) this.binding.getRoot(), false);
                NutritionListItemBinding nutritionListItemBinding = NutritionListItemBinding.bind(layout);
                nutritionListItemBinding.nutritionName.setText(this.corenames[i]);
                // The |name| placeholder in the template is replaced by the core key, e.g. sodium,
                // to form the JSON key for the amount.
                String rey_nutrition2 = getResources().getString(R.string.nutrition_per_serving).replace("|name|", this.core[i]);
                try {
                    // A missing amount shows as "0", while a non-numeric one falls to the catch
                    // and is shown unrounded.
                    nutritionListItemBinding.nutritionQty.setText(String.format(Locale.getDefault(), "%.0f", Double.valueOf(nutrition.get(rey_nutrition2) != null && nutrition.has(rey_nutrition2) ? nutrition.get(rey_nutrition2).getAsDouble() : 0.0d)));
                } catch (NumberFormatException e) {
                    nutritionListItemBinding.nutritionQty.setText(nutrition.get(rey_nutrition2).getAsString());
                }
                String rey_nutrition3 = getResources().getString(R.string.nutrition_uom_per_serving).replace("|name|", this.core[i]);
                // The unit defaults to g when no unit key is present.
                nutritionListItemBinding.nutritionUom.setText((nutrition.get(rey_nutrition3) == null || !nutrition.has(rey_nutrition3)) ? "g" : nutrition.get(rey_nutrition3).getAsString());
                String rey_nutrition4 = getResources().getString(R.string.nutrition_dvp_per_serving).replace("|name|", this.core[i]);
                double nutrition_dvp = 0.0d;
                try {
                    nutrition_dvp = (nutrition.get(rey_nutrition4) == null || !nutrition.has(rey_nutrition4)) ? 0.0d : nutrition.get(rey_nutrition4).getAsDouble();
                    // The daily value is rounded and then given a percent sign, e.g. 12.4 becomes
                    // "12%".
                    nutritionListItemBinding.nutritionDvp.setText(String.format("%s%%", String.format(Locale.getDefault(), "%.0f", Double.valueOf(nutrition_dvp))));
                } catch (NumberFormatException e) {
                    // When parsing fails, nutrition_dvp keeps its initial 0.0, so for a
                    // sub-nutrient row the raw text set here is then hidden by the check below.
                    nutritionListItemBinding.nutritionDvp.setText(nutrition.get(rey_nutrition4).getAsString());
                }
                // Sub-items (saturated/trans fat, fiber, sugars) are shown indented in italics
                if (i == 1 || i == 2 || i == 6 || i == 7) {
                    // Style 2 is Typeface.ITALIC, and the padding is in pixels.
                    nutritionListItemBinding.nutritionName.setTypeface(null, 2);
                    nutritionListItemBinding.nutritionName.setPadding(30, 0, 0, 0);
                    // Sub-nutrient rows drop the daily value column when it is zero or absent.
                    if (nutrition_dvp <= 0.0d) {
                        nutritionListItemBinding.nutritionDvp.setVisibility(8);
                    }
                }
                this.binding.lNutrients.addView(layout);
            }
        } else {
            this.binding.lNutrients.setVisibility(8);
        }
        this.binding.lExtraNutrients.removeAllViews();
        if (nutrition != null) {
            this.binding.lExtraNutrients.setVisibility(0);
            String[] strArr = this.optionalNutrition;
            int length = strArr.length;
            for (int i2 = 0; i2 < length; i2++) {
                String one = strArr[i2];
                View layout2 = getLayoutInflater().inflate(R.layout.nutrition_list_item, (ViewGroup) this.binding.getRoot(), false);
                NutritionListItemBinding nutritionListItemBinding2 = NutritionListItemBinding.bind(layout2);
                nutritionListItemBinding2.nutritionName.setTypeface(null, 0);
                TextView textView = nutritionListItemBinding2.nutritionName;
                Object[] objArr = new Object[2];
                // Underscores become spaces and only the first character is upper-cased, e.g.
                // pantothenic_acid becomes "Pantothenic acid".
                objArr[0] = one.replace("_", " ").substring(0, 1).toUpperCase();
                objArr[1] = one.replace("_", " ").substring(1);
                textView.setText(String.format("%s%s", objArr));
                String rey_nutrition5 = getResources().getString(R.string.nutrition_per_serving).replace("|name|", one);
                try {
                    nutritionListItemBinding2.nutritionQty.setText(String.format(Locale.getDefault(), "%.0f", Double.valueOf(nutrition.get(rey_nutrition5) != null && nutrition.has(rey_nutrition5) ? nutrition.get(rey_nutrition5).getAsDouble() : 0.0d)));
                } catch (NumberFormatException e) {
                    nutritionListItemBinding2.nutritionQty.setText(nutrition.get(rey_nutrition5).getAsString());
                }
                String rey_nutrition6 = getResources().getString(R.string.nutrition_uom_per_serving).replace("|name|", one);
                nutritionListItemBinding2.nutritionUom.setText((nutrition.get(rey_nutrition6) == null || !nutrition.has(rey_nutrition6)) ? "g" : nutrition.get(rey_nutrition6).getAsString());
                String rey_nutrition7 = getResources().getString(R.string.nutrition_dvp_per_serving).replace("|name|", one);
                try {
                    nutritionListItemBinding2.nutritionDvp.setText(String.format("%s%%", String.format(Locale.getDefault(), "%.0f", Double.valueOf((nutrition.get(rey_nutrition7) == null || !nutrition.has(rey_nutrition7)) ? 0.0d : nutrition.get(rey_nutrition7).getAsDouble()))));
                } catch (NumberFormatException e) {
                    nutritionListItemBinding2.nutritionDvp.setText(nutrition.get(rey_nutrition7).getAsString());
                }
                // Optional nutrients are only listed when both amount and daily value are present
                if (nutrition.get(rey_nutrition7) != null && nutrition.get(rey_nutrition5) != null) {
                    this.binding.lExtraNutrients.addView(layout2);
                }
            }
        } else {
            this.binding.lExtraNutrients.setVisibility(8);
        }
        // The warning line is shown only when the product has warnings, with a fixed WARNING
        // prefix; otherwise its visibility is left as the layout sets it.
        if (this.product.getWarnings() != null) {
            this.binding.warning.setVisibility(0);
            this.binding.warning.setText(String.format("WARNING : %s", this.product.getWarnings()));
        }
    }
}
