/*
 * Feeds a ViewPager with banner pages built from a JSON array, one page per element, each holding
 * a single image loaded with Glide. instantiateItem inflates the slider_image page, adds it to the
 * container and loads the element's image_url sized to the screen. For object elements it also
 * wires a tap to OnItemClickListener and reports the element to the optional OnBindListener.
 * destroyItem removes that same view again, and isViewFromObject matches by identity, so the page
 * view itself serves as the pager's key object.
 */
package com.velrivel.android.consumer.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.utils.Theme;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.lang.ref.WeakReference;

public class BannerAdsPagerAdapter extends PagerAdapter {

    // region Variables & Constructors
    private WeakReference<Activity> context;
    private JsonArray bannerAds;
    private LayoutInflater inflater;
    private final OnItemClickListener listener;
    private final OnBindListener bindListener;

    // Constructor
    public BannerAdsPagerAdapter(
            Activity context,
            JsonArray bannerAds,
            OnItemClickListener listener,
            OnBindListener bindListener
    ) {
        this.context = new WeakReference<>(context);
        this.bannerAds = bannerAds;
        inflater = LayoutInflater.from(context);
        this.listener = listener;
        this.bindListener = bindListener;
    }// endregion

    @Override
    public int getCount() {
        return bannerAds.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The cast to LinearLayout requires the root of slider_image to be a LinearLayout, because
        // instantiateItem returns that root as the page key.
        return view == ((LinearLayout) object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((LinearLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = inflater.inflate(R.layout.slider_image, null);
        final ImageView imageView = (ImageView) itemView.findViewById(R.id.img);
        container.addView(itemView);

        // Stays empty unless the element is a JSON object with a non-null image_url. Array entries
        // of any other shape still produce a page, only without an image load.
        String imageUrl = "";
        if (bannerAds.get(position).isJsonObject() && bannerAds.get(position).getAsJsonObject() != null && bannerAds.get(position).getAsJsonObject().has("image_url") && !bannerAds.get(position).getAsJsonObject().get("image_url").isJsonNull()) {
            imageUrl = bannerAds.get(position).getAsJsonObject().get("image_url").getAsString();
        }

        if (!imageUrl.isEmpty()) {
            // Display resized Image
            RequestOptions imgOptions = new RequestOptions().dontAnimate().centerCrop();
            // Corner rounding and encode quality are layered on top of the center crop, and the
            // theme's primary color fills the view while the bitmap loads.
            imgOptions = imgOptions.transform(new RoundedCorners(50));
            imgOptions = imgOptions.placeholder(new ColorDrawable(Theme.primaryColor));
            imgOptions = imgOptions.encodeQuality(50);

            final RequestOptions options = imgOptions;
            final String finalImageUrl = imageUrl;
            // Sizing waits for the pre-draw pass. The target is the full screen width by a quarter
            // of the screen height, which also caps the view's height; for example, a 1080 by 2400
            // display gives a 1080 by 600 request. Returning true lets the current drawing pass
            // proceed.
            imageView.getViewTreeObserver().addOnPreDrawListener(() -> {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                context.get().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                int width = displayMetrics.widthPixels;
                int maxHeight = displayMetrics.heightPixels / 4;
                imageView.setMaxHeight(maxHeight);
                if (context != null && context.get() != null) {
                    Glide.with(context.get())
                            .asBitmap()
                            .load(finalImageUrl)
                            .apply(options)
                            .into(new CustomTarget<Bitmap>(width, maxHeight) {
                                @Override
                                public void onLoadCleared(Drawable placeholder) {
                                }

                                @Override
                                public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                    Bitmap resized = bitmap;
                                    imageView.setImageBitmap(resized);
                                }
                            });
                }

                return true;
            });
        }

        // Only object elements get a click handler and a bind callback. The bind callback fires
        // each time the pager creates this page, including when it is recreated after destroyItem.
        if (bannerAds.get(position) != null && bannerAds.get(position).isJsonObject()) {
            // Bind Click Listener
            imageView.setOnClickListener((view) -> listener.onItemClick(bannerAds.get(position).getAsJsonObject()));
            // Bind event listener
            if (bindListener != null) {
                bindListener.onBound(bannerAds.get(position).getAsJsonObject());
            }
        }

        return itemView;
    }

    // region Listeners
    public interface OnItemClickListener {
        void onItemClick(JsonObject item);
    }

    public interface OnBindListener {
        void onBound(JsonObject item);
    }// endregion
}
