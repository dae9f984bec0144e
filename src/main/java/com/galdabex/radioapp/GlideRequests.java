/*
 * RequestManager subclass that hands out GlideRequestBuilder and GlideRequestOptions in place of
 * the plain Glide types. GlideApp gets instances by casting the results of Glide.with to this
 * class.
 */
package com.galdabex.radioapp;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

public class GlideRequests extends RequestManager {
    /**
     * All arguments go unchanged to RequestManager, which ties its requests to the given
     * lifecycle.
     */
    public GlideRequests(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    public GlideRequestBuilder as(Class resourceClass) {
        // The casts in asBitmap, asDrawable and load hold only if the superclass builds its
        // requests through this method.
        return new GlideRequestBuilder(this.glide, this, resourceClass, this.context);
    }

    @Override
    public GlideRequestBuilder asBitmap() {
        return (GlideRequestBuilder) super.asBitmap();
    }

    @Override
    public GlideRequestBuilder asDrawable() {
        return (GlideRequestBuilder) super.asDrawable();
    }

    @Override
    public GlideRequestBuilder load(Object model) {
        return (GlideRequestBuilder) super.load(model);
    }

    /**
     * Calls the superclass load(String), which builds a drawable request through as() and so
     * yields this builder type.
     */
    public GlideRequestBuilder loadFromString(String model) {
        return (GlideRequestBuilder) super.load(model);
    }

    // Wraps foreign request options so the generated options type is always used.
    @Override
    protected void setRequestOptions(RequestOptions requestOptions) {
        if (requestOptions instanceof GlideRequestOptions) {
            super.setRequestOptions(requestOptions);
        } else {
            super.setRequestOptions(new GlideRequestOptions().apply(requestOptions));
        }
    }
}
