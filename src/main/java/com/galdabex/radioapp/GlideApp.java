/*
 * Static helpers that return Glide's request manager for a Context or a View as GlideRequests; the
 * cast throws ClassCastException if Glide supplies another type.
 */
package com.galdabex.radioapp;

import android.content.Context;
import android.view.View;

import com.bumptech.glide.Glide;

public abstract class GlideApp {
    public static GlideRequests requestsFor(Context context) {
        return (GlideRequests) Glide.with(context);
    }

    public static GlideRequests requestsFor(View view) {
        return (GlideRequests) Glide.with(view);
    }
}
