package com.galdabex.radioapp;

import com.bumptech.glide.Priority;

import e2.e_2;
import e2.k_2;

import v2.a_2;

/**
 * Each override only narrows the return type so chained calls keep GlideRequestOptions; behaviour
 * is the superclass's. A chaining method added to the superclass without an override here returns
 * the base type.
 */
public final class GlideRequestOptions extends v2.f_2 implements Cloneable {
    @Override
    public GlideRequestOptions U() {
        return (GlideRequestOptions) super.U();
    }

    @Override
    public GlideRequestOptions Y(int width, int height) {
        return (GlideRequestOptions) super.Y(width, height);
    }

    @Override
    public GlideRequestOptions Z(int size) {
        return (GlideRequestOptions) super.Z(size);
    }

    @Override
    public GlideRequestOptions a0(Priority priority) {
        return (GlideRequestOptions) super.a0(priority);
    }

    @Override
    public GlideRequestOptions f0(e2.f_2 option, Object value) {
        return (GlideRequestOptions) super.f0(option, value);
    }

    @Override
    public GlideRequestOptions g0(e_2 value) {
        return (GlideRequestOptions) super.g0(value);
    }

    @Override
    public GlideRequestOptions h0(float multiplier) {
        return (GlideRequestOptions) super.h0(multiplier);
    }

    @Override
    public GlideRequestOptions i0(boolean enabled) {
        return (GlideRequestOptions) super.i0(enabled);
    }

    @Override
    public GlideRequestOptions k0(k_2 strategy) {
        return (GlideRequestOptions) super.k0(strategy);
    }

    @Override
    public GlideRequestOptions n0(boolean enabled) {
        return (GlideRequestOptions) super.n0(enabled);
    }

    @Override
    public GlideRequestOptions a(a_2 options) {
        return (GlideRequestOptions) super.a(options);
    }

    @Override
    public GlideRequestOptions b() {
        return (GlideRequestOptions) super.b();
    }

    @Override
    public GlideRequestOptions clone() {
        // The cast holds as long as the superclass clone keeps the runtime class.
        return (GlideRequestOptions) super.clone();
    }

    @Override
    public GlideRequestOptions e(Class resourceClass) {
        return (GlideRequestOptions) super.e(resourceClass);
    }

    @Override
    public GlideRequestOptions f(g2.a_2 format) {
        return (GlideRequestOptions) super.f(format);
    }

    @Override
    public GlideRequestOptions g(com.bumptech.glide.load.resource.bitmap.n_2 strategy) {
        return (GlideRequestOptions) super.g(strategy);
    }

    @Override
    public GlideRequestOptions Q() {
        return (GlideRequestOptions) super.Q();
    }

    @Override
    public GlideRequestOptions S() {
        return (GlideRequestOptions) super.S();
    }

    @Override
    public GlideRequestOptions T() {
        return (GlideRequestOptions) super.T();
    }
}
