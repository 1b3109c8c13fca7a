/*
 * Binds the web-view layout, a FrameLayout root holding a ProgressBar and a WebView, to final
 * typed fields. inflate passes the inflated root to bind. bind finds l_progress_bar and then
 * web_view, and either returns a binding with both set or throws naming the first id it could not
 * find.
 */
package com.velrivel.android.consumer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velrivel.android.consumer.R;

public final class ContentWebViewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ProgressBar lProgressBar;

  /**
   * bind only finds this WebView. It loads no page and changes none of its settings.
   */
  @NonNull
  public final WebView webView;

  private ContentWebViewBinding(@NonNull FrameLayout rootView, @NonNull ProgressBar lProgressBar, @NonNull WebView webView) {
    this.rootView = rootView;
    this.lProgressBar = lProgressBar;
    this.webView = webView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentWebViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentWebViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the layout's own root is returned. The addView below needs a non-null
    // parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.content_web_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentWebViewBinding bind(@NonNull View rootView) {
    int id;
    // A null lookup jumps to the throw. A view with the right id but the wrong class throws
    // ClassCastException at its assignment instead.
    missingId: {
      id = R.id.l_progress_bar;
      ProgressBar lProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (lProgressBar == null) {
        break missingId;
      }

      id = R.id.web_view;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // The cast requires this layout's FrameLayout root. Any other root class throws
      // ClassCastException here.
      return new ContentWebViewBinding((FrameLayout) rootView, lProgressBar, webView);
    }
    // id holds whichever of the two lookups failed. For example, a missing web_view gives a
    // message naming R.id.web_view's resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
