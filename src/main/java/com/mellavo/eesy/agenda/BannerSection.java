/*
 * Section at the top of a schedule day showing the event's banner image; the default banner
 * shows while the image loads and when the event has none.
 */
package com.mellavo.eesy.agenda;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.RecyclerView;

import com.mellavo.eesy.R;
import com.mellavo.eesy.util.AppUtils;

import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;

/**
 * Only an item layout is passed, so this section has no header, just the banner row. imageUrl is
 * read each time the row is bound, so call setImageUrl before the row is shown or rebind
 * afterwards.
 */
public class BannerSection extends StatelessSection {

    private Context context;
    private String imageUrl;

    public BannerSection(Context context, @LayoutRes int layoutResId) {
        super(layoutResId);
        this.context = context;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    public int getContentItemsTotal() {
        // There is always exactly one row, even with no URL, because the default banner then fills
        // it.
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new BannerViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        ImageView ivBanner = ((BannerViewHolder) holder).ivBanner;
        // TextUtils.isEmpty treats a null and an empty URL alike, and both take the default
        // drawable.
        if (!TextUtils.isEmpty(imageUrl)) {
            AppUtils.applyImageCache(context, imageUrl, ivBanner, R.drawable.default_header_banner);
        } else {
            ivBanner.setImageResource(R.drawable.default_header_banner);
        }
    }

    private static class BannerViewHolder extends RecyclerView.ViewHolder {

        private ImageView ivBanner;

        public BannerViewHolder(View view) {
            super(view);

            // The banner layout must contain a view with id backdrop, otherwise ivBanner is null
            // when bound.
            ivBanner = view.findViewById(R.id.backdrop);
        }
    }
}
