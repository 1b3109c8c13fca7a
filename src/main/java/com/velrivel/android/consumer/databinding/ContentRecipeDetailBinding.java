/*
 * Exposes the twenty-nine views of the content_recipe_detail layout as typed final fields under a
 * ScrollView root. These are text views, layouts, image views, a ChipGroup, a RecyclerView, a
 * ViewPager and a CirclePageIndicator. inflate creates the tree and passes its root to bind, and
 * bind can also wrap an existing tree. bind looks up every child in a fixed order and aborts with
 * an exception naming the first one absent, so a returned binding always has all twenty-nine
 * references set. Populating, listening to, or hiding any of these views is left to the caller.
 */
package com.velrivel.android.consumer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;
import com.google.android.material.chip.ChipGroup;
import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.utils.indicator.CirclePageIndicator;

public final class ContentRecipeDetailBinding implements ViewBinding {
  /**
   * Returned by getRoot. Because ScrollView accepts a single direct child, the other views must
   * sit inside one container beneath it.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button addAllToList;

  @NonNull
  public final TextView cheftipstxt;

  @NonNull
  public final TextView cheftxt;

  @NonNull
  public final LinearLayout cooklayout;

  @NonNull
  public final TextView cooktimetext;

  @NonNull
  public final TextView description;

  @NonNull
  public final TextView directionstxt;

  @NonNull
  public final ImageView favorite;

  /**
   * A Material ChipGroup is held empty of any logic. No chips are added and no check listener is
   * registered here.
   */
  @NonNull
  public final ChipGroup filters;

  @NonNull
  public final TextView filterstxt;

  /**
   * indicator and viewPager are held independently. This class neither sets a pager adapter nor
   * ties the indicator to the pager.
   */
  @NonNull
  public final CirclePageIndicator indicator;

  /**
   * No adapter or layout manager is attached here, so the list shows nothing until the caller
   * supplies them.
   */
  @NonNull
  public final RecyclerView ingredientsrecyclerview;

  @NonNull
  public final TextView ingredientstext;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView nutrition;

  @NonNull
  public final TextView nutritiontxt;

  @NonNull
  public final TextView pairstxt;

  @NonNull
  public final TextView pairswelltxt;

  @NonNull
  public final LinearLayout preplayout;

  @NonNull
  public final TextView preptext;

  /**
   * rVideoThumbnail and videoThumbnail are separate fields, a RelativeLayout and an ImageView,
   * both resolved from the root. Neither receives a click listener here.
   */
  @NonNull
  public final RelativeLayout rVideoThumbnail;

  @NonNull
  public final LinearLayout serveslayout;

  @NonNull
  public final TextView servestext;

  @NonNull
  public final TextView sourcetext;

  @NonNull
  public final TextView totaltimetext;

  @NonNull
  public final LinearLayout ttlayout;

  @NonNull
  public final ImageView videoThumbnail;

  @NonNull
  public final TextView videotxt;

  @NonNull
  public final ViewPager viewPager;

  /**
   * Private, so instances come only from bind, which passes all twenty-nine views after checking
   * each is non-null. The argument order matches the field order. Adding a view means changing
   * this signature, the field list, and the final call in bind together.
   */
  private ContentRecipeDetailBinding(@NonNull ScrollView rootView, @NonNull Button addAllToList, @NonNull TextView cheftipstxt, @NonNull TextView cheftxt, @NonNull LinearLayout cooklayout, @NonNull TextView cooktimetext, @NonNull TextView description, @NonNull TextView directionstxt, @NonNull ImageView favorite, @NonNull ChipGroup filters, @NonNull TextView filterstxt, @NonNull CirclePageIndicator indicator, @NonNull RecyclerView ingredientsrecyclerview, @NonNull TextView ingredientstext, @NonNull TextView name, @NonNull TextView nutrition, @NonNull TextView nutritiontxt, @NonNull TextView pairstxt, @NonNull TextView pairswelltxt, @NonNull LinearLayout preplayout, @NonNull TextView preptext, @NonNull RelativeLayout rVideoThumbnail, @NonNull LinearLayout serveslayout, @NonNull TextView servestext, @NonNull TextView sourcetext, @NonNull TextView totaltimetext, @NonNull LinearLayout ttlayout, @NonNull ImageView videoThumbnail, @NonNull TextView videotxt, @NonNull ViewPager viewPager) {
    this.rootView = rootView;
    this.addAllToList = addAllToList;
    this.cheftipstxt = cheftipstxt;
    this.cheftxt = cheftxt;
    this.cooklayout = cooklayout;
    this.cooktimetext = cooktimetext;
    this.description = description;
    this.directionstxt = directionstxt;
    this.favorite = favorite;
    this.filters = filters;
    this.filterstxt = filterstxt;
    this.indicator = indicator;
    this.ingredientsrecyclerview = ingredientsrecyclerview;
    this.ingredientstext = ingredientstext;
    this.name = name;
    this.nutrition = nutrition;
    this.nutritiontxt = nutritiontxt;
    this.pairstxt = pairstxt;
    this.pairswelltxt = pairswelltxt;
    this.preplayout = preplayout;
    this.preptext = preptext;
    this.rVideoThumbnail = rVideoThumbnail;
    this.serveslayout = serveslayout;
    this.servestext = servestext;
    this.sourcetext = sourcetext;
    this.totaltimetext = totaltimetext;
    this.ttlayout = ttlayout;
    this.videoThumbnail = videoThumbnail;
    this.videotxt = videotxt;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    // Returns the same ScrollView that bind received. No new view is created on each call.
    return rootView;
  }

  @NonNull
  public static ContentRecipeDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root gets no container layout params and is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentRecipeDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, because attaching would make it return the parent.
    // addView below attaches the root only when requested, so bind always sees the layout's own
    // ScrollView.
    View root = inflater.inflate(R.layout.content_recipe_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentRecipeDetailBinding bind(@NonNull View rootView) {
    int id;
    // Every lookup first stores its id in id, so a break leaves id on the first missing view.
    // Example: if the first five views are found but description is not, the block exits with id
    // equal to R.id.description, and none of the remaining twenty-three lookups run.
    missingId: {
      id = R.id.add_all_to_list;
      Button addAllToList = ViewBindings.findChildViewById(rootView, id);
      if (addAllToList == null) {
        break missingId;
      }

      id = R.id.cheftipstxt;
      TextView cheftipstxt = ViewBindings.findChildViewById(rootView, id);
      if (cheftipstxt == null) {
        break missingId;
      }

      id = R.id.cheftxt;
      TextView cheftxt = ViewBindings.findChildViewById(rootView, id);
      if (cheftxt == null) {
        break missingId;
      }

      id = R.id.cooklayout;
      LinearLayout cooklayout = ViewBindings.findChildViewById(rootView, id);
      if (cooklayout == null) {
        break missingId;
      }

      id = R.id.cooktimetext;
      TextView cooktimetext = ViewBindings.findChildViewById(rootView, id);
      if (cooktimetext == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.directionstxt;
      TextView directionstxt = ViewBindings.findChildViewById(rootView, id);
      if (directionstxt == null) {
        break missingId;
      }

      id = R.id.favorite;
      ImageView favorite = ViewBindings.findChildViewById(rootView, id);
      if (favorite == null) {
        break missingId;
      }

      id = R.id.filters;
      // The found view is assigned to a ChipGroup variable. A view of another class under this id
      // fails with ClassCastException rather than triggering the break.
      ChipGroup filters = ViewBindings.findChildViewById(rootView, id);
      if (filters == null) {
        break missingId;
      }

      id = R.id.filterstxt;
      TextView filterstxt = ViewBindings.findChildViewById(rootView, id);
      if (filterstxt == null) {
        break missingId;
      }

      id = R.id.indicator;
      // The indicator's type comes from the app's utils.indicator package and is resolved the same
      // way as the platform widgets.
      CirclePageIndicator indicator = ViewBindings.findChildViewById(rootView, id);
      if (indicator == null) {
        break missingId;
      }

      id = R.id.ingredientsrecyclerview;
      RecyclerView ingredientsrecyclerview = ViewBindings.findChildViewById(rootView, id);
      if (ingredientsrecyclerview == null) {
        break missingId;
      }

      id = R.id.ingredientstext;
      TextView ingredientstext = ViewBindings.findChildViewById(rootView, id);
      if (ingredientstext == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.nutrition;
      TextView nutrition = ViewBindings.findChildViewById(rootView, id);
      if (nutrition == null) {
        break missingId;
      }

      id = R.id.nutritiontxt;
      TextView nutritiontxt = ViewBindings.findChildViewById(rootView, id);
      if (nutritiontxt == null) {
        break missingId;
      }

      id = R.id.pairstxt;
      TextView pairstxt = ViewBindings.findChildViewById(rootView, id);
      if (pairstxt == null) {
        break missingId;
      }

      id = R.id.pairswelltxt;
      TextView pairswelltxt = ViewBindings.findChildViewById(rootView, id);
      if (pairswelltxt == null) {
        break missingId;
      }

      id = R.id.preplayout;
      LinearLayout preplayout = ViewBindings.findChildViewById(rootView, id);
      if (preplayout == null) {
        break missingId;
      }

      id = R.id.preptext;
      TextView preptext = ViewBindings.findChildViewById(rootView, id);
      if (preptext == null) {
        break missingId;
      }

      // This lookup and the video_thumbnail lookup below target two different ids. Both must exist
      // or bind throws.
      id = R.id.r_video_thumbnail;
      RelativeLayout rVideoThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (rVideoThumbnail == null) {
        break missingId;
      }

      id = R.id.serveslayout;
      LinearLayout serveslayout = ViewBindings.findChildViewById(rootView, id);
      if (serveslayout == null) {
        break missingId;
      }

      id = R.id.servestext;
      TextView servestext = ViewBindings.findChildViewById(rootView, id);
      if (servestext == null) {
        break missingId;
      }

      id = R.id.sourcetext;
      TextView sourcetext = ViewBindings.findChildViewById(rootView, id);
      if (sourcetext == null) {
        break missingId;
      }

      id = R.id.totaltimetext;
      TextView totaltimetext = ViewBindings.findChildViewById(rootView, id);
      if (totaltimetext == null) {
        break missingId;
      }

      id = R.id.ttlayout;
      LinearLayout ttlayout = ViewBindings.findChildViewById(rootView, id);
      if (ttlayout == null) {
        break missingId;
      }

      id = R.id.video_thumbnail;
      ImageView videoThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (videoThumbnail == null) {
        break missingId;
      }

      id = R.id.videotxt;
      TextView videotxt = ViewBindings.findChildViewById(rootView, id);
      if (videotxt == null) {
        break missingId;
      }

      id = R.id.view_pager;
      ViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // Only reached when all twenty-nine lookups succeed. The root cast requires the layout's top
      // element to be a ScrollView, and otherwise ClassCastException is thrown here.
      return new ContentRecipeDetailBinding((ScrollView) rootView, addAllToList, cheftipstxt, cheftxt, cooklayout, cooktimetext, description, directionstxt, favorite, filters, filterstxt, indicator, ingredientsrecyclerview, ingredientstext, name, nutrition, nutritiontxt, pairstxt, pairswelltxt, preplayout, preptext, rVideoThumbnail, serveslayout, servestext, sourcetext, totaltimetext, ttlayout, videoThumbnail, videotxt, viewPager);
    }
    // The resource name of the failing id goes into a NullPointerException message, so no partly
    // filled binding is ever returned.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
