package com.galdabex.radioapp;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/**
 * Request manager whose as method always yields GlideRequestBuilder instances.
 */
public class GlideRequests extends RequestManager {
    public GlideRequests(Glide glide, s2.j_2 lifecycle, s2.p_2 treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    public GlideRequestBuilder as(Class resourceClass) {
        // The casts in j, k and load hold only if the superclass builds its requests through this
        // method.
        return new GlideRequestBuilder(this.glide, this, resourceClass, this.context);
    }

    @Override
    public GlideRequestBuilder j() {
        return (GlideRequestBuilder) super.j();
    }

    @Override
    public GlideRequestBuilder k() {
        return (GlideRequestBuilder) super.k();
    }

    @Override
    public GlideRequestBuilder load(Object model) {
        return (GlideRequestBuilder) super.load(model);
    }

    /**
     * Calls the superclass's String overload of load.
     */
    public GlideRequestBuilder loadFromString(String model) {
        return (GlideRequestBuilder) super.load(model);
    }

    // Wraps foreign request options so the generated options type is always used.
    @Override
    protected void setRequestOptions(v2.f_2 requestOptions) {
        if (requestOptions instanceof GlideRequestOptions) {
            super.setRequestOptions(requestOptions);
        } else {
            super.setRequestOptions(new GlideRequestOptions().a(requestOptions));
        }
    }
}
