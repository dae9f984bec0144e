/*
 * Hands Glide's setup to the app's RadioGlideModule. The options, the component registration and
 * the manifest-parsing choice all forward to one module instance, and the request managers come
 * from GeneratedRequestManagerFactory.
 */
package com.bumptech.glide;

import android.content.Context;

import com.galdabex.radioapp.RadioGlideModule;

import java.util.Collections;
import java.util.Set;

/**
 * The glue Glide's annotation processor would write for RadioGlideModule: Glide finds this class by
 * name, applies the app's module and builds its request managers as GlideRequests.
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    private final RadioGlideModule appGlideModule;

    /**
     * The context goes unused, since the module is built with no arguments.
     */
    GeneratedAppGlideModuleImpl(Context context) {
        appGlideModule = new RadioGlideModule();
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    /**
     * An empty set leaves out none of the other modules Glide finds.
     */
    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        return Collections.emptySet();
    }

    @Override
    GeneratedRequestManagerFactory getRequestManagerFactory() {
        return new GeneratedRequestManagerFactory();
    }
}
