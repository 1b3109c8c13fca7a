/*
 * Feeds a ViewPager one ImageView per banner address, loaded by Glide and scaled to fit. Each page
 * view is itself the key object returned from instantiateItem. That is why isViewFromObject
 * compares by identity and destroyItem removes the object as a view.
 */
package com.velrivel.android.consumer.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;

import java.util.List;

/** The pages of the create-account banners on the sign-in screen: one image per banner address. */
public class LoginSliderAdapter extends PagerAdapter {
    private final Context context;
    private final List<String> banners;

    public LoginSliderAdapter(Context context, List<String> banners) {
        this.context = context;
        this.banners = banners;
    }

    @Override
    public int getCount() {
        // banners must not be null, because there is no empty fallback here.
        return banners.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setContentDescription(banners.get(position));
        Glide.with(context).load(banners.get(position)).into(image);
        // PagerAdapter expects instantiateItem to add the page to the container itself.
        container.addView(image);
        return image;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
