/*
 * Glide app-wide module whose options hook defers to the base class and then prepares disk-cache
 * request options.
 */
package com.galdabex.radioapp;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;

public final class RadioGlideModule extends AppGlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        super.applyOptions(context, builder);
        // Builds request options with a time-based signature; they are not passed to the builder.
        RequestOptions diskOptions = (new RequestOptions()).diskCacheStrategy(DiskCacheStrategy.ALL);
        // Casting to short keeps only the clock's low 16 bits, so this key repeats every 65,536
        // ms.
        diskOptions.signature(new ObjectKey((short) System.currentTimeMillis()));
    }
}
