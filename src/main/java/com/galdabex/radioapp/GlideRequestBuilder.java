package com.galdabex.radioapp;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

import e2.b_2;

import v2.a_2;
import v2.e_2;

/**
 * Same return-type narrowing as GlideRequestOptions, applied to the builder. The constructor is
 * package-private, so builders come only from this package, such as GlideRequests.as.
 */
public class GlideRequestBuilder extends RequestBuilder implements Cloneable {
    GlideRequestBuilder(Glide glide, RequestManager requestManager, Class transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    public GlideRequestBuilder o0(e_2 listener) {
        return (GlideRequestBuilder) super.o0(listener);
    }

    @Override
    public GlideRequestBuilder a(a_2 options) {
        return (GlideRequestBuilder) super.a(options);
    }

    @Override
    public GlideRequestBuilder clone() {
        // The cast holds as long as the superclass clone keeps the runtime class.
        return (GlideRequestBuilder) super.clone();
    }

    @Override
    public GlideRequestBuilder e(Class resourceClass) {
        return (GlideRequestBuilder) super.e(resourceClass);
    }

    @Override
    public GlideRequestBuilder f(g2.a_2 format) {
        return (GlideRequestBuilder) super.f(format);
    }

    @Override
    public GlideRequestBuilder g(com.bumptech.glide.load.resource.bitmap.n_2 strategy) {
        return (GlideRequestBuilder) super.g(strategy);
    }

    @Override
    public GlideRequestBuilder h(b_2 value) {
        return (GlideRequestBuilder) super.h(value);
    }

    /**
     * Both load overloads are overridden, so either argument type keeps the narrowed type.
     */
    @Override
    public GlideRequestBuilder load(Object model) {
        return (GlideRequestBuilder) super.load(model);
    }

    @Override
    public GlideRequestBuilder load(String model) {
        return (GlideRequestBuilder) super.load(model);
    }

    @Override
    public GlideRequestBuilder S() {
        return (GlideRequestBuilder) super.S();
    }

    @Override
    public GlideRequestBuilder T() {
        return (GlideRequestBuilder) super.T();
    }

    @Override
    public GlideRequestBuilder U() {
        return (GlideRequestBuilder) super.U();
    }

    @Override
    public GlideRequestBuilder Y(int width, int height) {
        return (GlideRequestBuilder) super.Y(width, height);
    }

    @Override
    public GlideRequestBuilder Z(int size) {
        return (GlideRequestBuilder) super.Z(size);
    }

    @Override
    public GlideRequestBuilder a0(Priority priority) {
        return (GlideRequestBuilder) super.a0(priority);
    }

    @Override
    public GlideRequestBuilder f0(e2.f_2 option, Object value) {
        return (GlideRequestBuilder) super.f0(option, value);
    }

    @Override
    public GlideRequestBuilder g0(e2.e_2 value) {
        return (GlideRequestBuilder) super.g0(value);
    }

    @Override
    public GlideRequestBuilder h0(float multiplier) {
        return (GlideRequestBuilder) super.h0(multiplier);
    }

    @Override
    public GlideRequestBuilder i0(boolean enabled) {
        return (GlideRequestBuilder) super.i0(enabled);
    }

    @Override
    public GlideRequestBuilder k0(e2.k_2 strategy) {
        return (GlideRequestBuilder) super.k0(strategy);
    }

    @Override
    public GlideRequestBuilder n0(boolean enabled) {
        return (GlideRequestBuilder) super.n0(enabled);
    }
}
