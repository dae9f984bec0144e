package com.galdabex.radioapp;

import android.content.Context;

import t2.a_2;

import y2.b_2;

public final class RadioGlideModule extends a_2 {
    @Override
    public void b(Context context, com.bumptech.glide.d_2 builder) {
        super.b(context, builder);
        // Builds request options with a time-based signature; they are not passed to the builder.
        v2.f_2 diskOptions = (v2.f_2) (new v2.f_2()).f(g2.a_2.a);
        // Current time truncated to a short, so the signature value wraps about every 65.5
        // seconds.
        diskOptions.g0(new b_2((short) (int) System.currentTimeMillis()));
    }
}
