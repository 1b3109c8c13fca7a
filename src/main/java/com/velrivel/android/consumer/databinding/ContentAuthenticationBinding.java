/*
 * Exposes sixteen required views of the content_authentication layout as final fields, among them
 * a ViewPager and a CirclePageIndicator, under a ScrollView root. Callers either inflate, which
 * creates the layout and hands its root to bind, or call bind on a view they already have. bind
 * checks each ID in turn and builds the instance only when all sixteen are present. A missing view
 * stops construction with a NullPointerException carrying that view's resource name.
 */
package com.velrivel.android.consumer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import com.velrivel.android.consumer.utils.indicator.CirclePageIndicator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velrivel.android.consumer.R;

public final class ContentAuthenticationBinding implements ViewBinding {
  /**
   * Kept private; getRoot hands it out typed as ScrollView rather than plain View.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView billing;

  @NonNull
  public final TextView dismiss;

  @NonNull
  public final TextView guest;

  /**
   * Typed as the app's own CirclePageIndicator, so the view with R.id.indicator must be that class
   * or a subclass for the assignment in bind to succeed.
   */
  @NonNull
  public final CirclePageIndicator indicator;

  @NonNull
  public final LinearLayout lLocale;

  @NonNull
  public final LinearLayout lSlider;

  @NonNull
  public final Button login;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView prePrivacy;

  @NonNull
  public final TextView privacy;

  @NonNull
  public final Button signup;

  @NonNull
  public final ViewPager sliderViewPager;

  @NonNull
  public final TextView terms;

  @NonNull
  public final LinearLayout termsPrivacy;

  @NonNull
  public final TextView txtLocale;

  /**
   * Receives views that bind has already checked for null, in the same order the fields are
   * declared.
   */
  private ContentAuthenticationBinding(@NonNull ScrollView rootView, @NonNull TextView billing, @NonNull TextView dismiss, @NonNull TextView guest, @NonNull CirclePageIndicator indicator, @NonNull LinearLayout lLocale, @NonNull LinearLayout lSlider, @NonNull Button login, @NonNull ImageView logo, @NonNull TextView name, @NonNull TextView prePrivacy, @NonNull TextView privacy, @NonNull Button signup, @NonNull ViewPager sliderViewPager, @NonNull TextView terms, @NonNull LinearLayout termsPrivacy, @NonNull TextView txtLocale) {
    this.rootView = rootView;
    this.billing = billing;
    this.dismiss = dismiss;
    this.guest = guest;
    this.indicator = indicator;
    this.lLocale = lLocale;
    this.lSlider = lSlider;
    this.login = login;
    this.logo = logo;
    this.name = name;
    this.prePrivacy = prePrivacy;
    this.privacy = privacy;
    this.signup = signup;
    this.sliderViewPager = sliderViewPager;
    this.terms = terms;
    this.termsPrivacy = termsPrivacy;
    this.txtLocale = txtLocale;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentAuthenticationBinding inflate(@NonNull LayoutInflater inflater) {
    // Supplies no parent, so nothing is attached and no parent supplies layout params for the
    // inflated root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentAuthenticationBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against the parent without attaching, so layout params still come from the parent.
    // Adding the view only when asked means a true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.content_authentication, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentAuthenticationBinding bind(@NonNull View rootView) {
    int id;
    // Any break skips the constructor call and falls through to the throw, with id still holding
    // the ID whose lookup just returned null. Lookups run in alphabetical order of ID, so if both
    // privacy and terms are missing, only privacy is reported.
    missingId: {
      id = R.id.billing;
      TextView billing = ViewBindings.findChildViewById(rootView, id);
      if (billing == null) {
        break missingId;
      }

      id = R.id.dismiss;
      TextView dismiss = ViewBindings.findChildViewById(rootView, id);
      if (dismiss == null) {
        break missingId;
      }

      id = R.id.guest;
      TextView guest = ViewBindings.findChildViewById(rootView, id);
      if (guest == null) {
        break missingId;
      }

      id = R.id.indicator;
      CirclePageIndicator indicator = ViewBindings.findChildViewById(rootView, id);
      if (indicator == null) {
        break missingId;
      }

      id = R.id.l_locale;
      LinearLayout lLocale = ViewBindings.findChildViewById(rootView, id);
      if (lLocale == null) {
        break missingId;
      }

      id = R.id.l_slider;
      LinearLayout lSlider = ViewBindings.findChildViewById(rootView, id);
      if (lSlider == null) {
        break missingId;
      }

      id = R.id.login;
      Button login = ViewBindings.findChildViewById(rootView, id);
      if (login == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.pre_privacy;
      TextView prePrivacy = ViewBindings.findChildViewById(rootView, id);
      if (prePrivacy == null) {
        break missingId;
      }

      id = R.id.privacy;
      TextView privacy = ViewBindings.findChildViewById(rootView, id);
      if (privacy == null) {
        break missingId;
      }

      id = R.id.signup;
      Button signup = ViewBindings.findChildViewById(rootView, id);
      if (signup == null) {
        break missingId;
      }

      id = R.id.slider_view_pager;
      ViewPager sliderViewPager = ViewBindings.findChildViewById(rootView, id);
      if (sliderViewPager == null) {
        break missingId;
      }

      id = R.id.terms;
      TextView terms = ViewBindings.findChildViewById(rootView, id);
      if (terms == null) {
        break missingId;
      }

      id = R.id.terms_privacy;
      LinearLayout termsPrivacy = ViewBindings.findChildViewById(rootView, id);
      if (termsPrivacy == null) {
        break missingId;
      }

      id = R.id.txt_locale;
      TextView txtLocale = ViewBindings.findChildViewById(rootView, id);
      if (txtLocale == null) {
        break missingId;
      }

      // The cast requires the view passed to bind to be a ScrollView.
      return new ContentAuthenticationBinding((ScrollView) rootView, billing, dismiss, guest, indicator, lLocale, lSlider, login, logo, name, prePrivacy, privacy, signup, sliderViewPager, terms, termsPrivacy, txtLocale);
    }
    // getResourceName turns the numeric ID into its package:type/name form, so the message shows a
    // readable name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
