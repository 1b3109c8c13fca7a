/*
 * Binds the recipe_item_carousel layout to typed fields: inflate creates the layout, and bind
 * looks up six child views by id, building the binding only when all are present. Once built,
 * every field holds a non-null view and getRoot returns the LinearLayout the lookups ran against.
 */
package com.velrivel.android.consumer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.velrivel.android.consumer.R;

public final class RecipeItemCarouselBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout cooktimelayout;

  /**
   * Typed as AppCompatImageView, not ImageView, so bind requires the view with id favorite to be
   * that class or a subclass.
   */
  @NonNull
  public final AppCompatImageView favorite;

  @NonNull
  public final LinearLayout highlight;

  @NonNull
  public final ImageView image;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView timetomake;

  private RecipeItemCarouselBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout cooktimelayout, @NonNull AppCompatImageView favorite, @NonNull LinearLayout highlight, @NonNull ImageView image, @NonNull TextView name, @NonNull TextView timetomake) {
    this.rootView = rootView;
    this.cooktimelayout = cooktimelayout;
    this.favorite = favorite;
    this.highlight = highlight;
    this.image = image;
    this.name = name;
    this.timetomake = timetomake;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecipeItemCarouselBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecipeItemCarouselBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the returned view is this layout's root rather than the parent;
    // attaching, when asked, is done by hand and then needs a non-null parent.
    View root = inflater.inflate(R.layout.recipe_item_carousel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecipeItemCarouselBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress; after a break it identifies the missing view.
    int id;
    // A break from any failed lookup lands after this block at the exception; success returns from
    // inside it.
    missingId: {
      id = R.id.cooktimelayout;
      LinearLayout cooktimelayout = ViewBindings.findChildViewById(rootView, id);
      if (cooktimelayout == null) {
        break missingId;
      }

      id = R.id.favorite;
      AppCompatImageView favorite = ViewBindings.findChildViewById(rootView, id);
      if (favorite == null) {
        break missingId;
      }

      id = R.id.highlight;
      LinearLayout highlight = ViewBindings.findChildViewById(rootView, id);
      if (highlight == null) {
        break missingId;
      }

      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.timetomake;
      TextView timetomake = ViewBindings.findChildViewById(rootView, id);
      if (timetomake == null) {
        break missingId;
      }

      // The root must itself be a LinearLayout, or this cast fails even though all six children
      // were found.
      return new RecipeItemCarouselBinding((LinearLayout) rootView, cooktimelayout, favorite, highlight, image, name, timetomake);
    }
    // Resolves the failing id to its resource name for the message, such as one ending in
    // id/timetomake when that text view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
