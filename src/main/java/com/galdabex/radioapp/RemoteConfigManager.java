/*
 * Wraps FirebaseRemoteConfig as one shared, lazily created instance. init stores a context, sets a
 * two-hour minimum fetch interval and bundled defaults, then fetches and activates server values,
 * and the getters read by ConfigKey.getKey(). Each fetch ends in onFetchComplete, which broadcasts
 * success to the app, logs an analytics event and passes the result to an optional callback.
 * forceFetch drops the fetch interval to zero before fetching.
 */
package com.galdabex.radioapp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class RemoteConfigManager {

    public static final Companion Companion = new Companion(null);
    /**
     * Set to true on the "messenger" broadcast after a successful fetch, so receivers can tell
     * that new values arrived.
     */
    private static final String fetchedExtraKey = "new_rc_values";
    private static RemoteConfigManager sharedInstance;
    /**
     * Set only by init; while it is null, fetch results are neither broadcast nor logged.
     */
    private Context context;
    /**
     * FirebaseRemoteConfig.getInstance() is called on the first getRemoteConfig call, not at
     * construction.
     */
    private final Lazy<FirebaseRemoteConfig> remoteConfigInstance = LazyKt.lazy(new Function0() {
        @Override
        public final Object invoke() {
            return RemoteConfigManager.createRemoteConfig();
        }
    });

    public static final String getFetchedExtraKey() {
        return fetchedExtraKey;
    }

    public static final RemoteConfigManager getInstance() {
        return Companion.getInstance();
    }

    public static final RemoteConfigManager getSharedInstance() {
        return sharedInstance;
    }

    public static final void setSharedInstance(RemoteConfigManager remoteConfigManager) {
        sharedInstance = remoteConfigManager;
    }

    private static final FirebaseRemoteConfig createRemoteConfig() {
        return FirebaseRemoteConfig.getInstance();
    }

    private final FirebaseRemoteConfig getRemoteConfig() {
        return this.remoteConfigInstance.getValue();
    }

    private final void configure(Context context) {
        FirebaseRemoteConfigSettings.Builder configSettingsBuilder = new FirebaseRemoteConfigSettings.Builder();
        // 7200 seconds is two hours, the shortest gap between fetches that reach the server.
        configSettingsBuilder.setMinimumFetchIntervalInSeconds(7200L);
        getRemoteConfig().setConfigSettingsAsync(configSettingsBuilder.build());
        // Getters return these defaults until a fetch activates server values.
        getRemoteConfig().setDefaultsAsync(new RemoteConfigDefaults().loadConfig(context));
        // Neither async settings call is awaited before this fetch starts.
        fetch();
    }

    /**
     * Reads the active value as a boolean; a key with neither a server value nor a default reads
     * as false.
     */
    public final boolean isEnabled(ConfigKey key) {
        Intrinsics.checkNotNullParameter(key, "key");
        return getRemoteConfig().getBoolean(key.getKey());
    }

    public final void init(Context c) {
        Intrinsics.checkNotNullParameter(c, "c");
        this.context = c;
        configure(c);
    }

    public final double getDouble(ConfigKey key) {
        Intrinsics.checkNotNullParameter(key, "key");
        return getRemoteConfig().getDouble(key.getKey());
    }

    public final void fetch() {
        fetchConfig(null);
    }

    /**
     * completion may be null, as it is when called from fetch.
     */
    private final void fetchConfig(final Function1 completion) {
        getRemoteConfig().fetchAndActivate().addOnCompleteListener(new OnCompleteListener() {
            @Override
            public final void onComplete(Task task) {
                RemoteConfigManager.onFetchComplete(RemoteConfigManager.this, completion, task);
            }
        });
    }

    // Broadcasts and logs the fetch result, then reports it to the completion callback.
    private static final void onFetchComplete(RemoteConfigManager manager, Function1 completion, Task task) {
        Intrinsics.checkNotNullParameter(manager, "manager");
        Intrinsics.checkNotNullParameter(task, "task");
        if (task.isSuccessful()) {
            Intent intent = new Intent("messenger");
            // putExtra changes intent itself and returns it, so the broadcast intent carries the
            // extra.
            Intent intentPutExtra = intent.putExtra(fetchedExtraKey, true);
            Intrinsics.checkNotNullExpressionValue(intentPutExtra, "putExtra(...)");
            Context context = manager.context;
            if (context != null) {
                context.sendBroadcast(intent);
            }
            Context analyticsContext = manager.context;
            if (analyticsContext != null) {
                FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(analyticsContext);
                Intrinsics.checkNotNullExpressionValue(analytics, "getInstance(...)");
                analytics.logEvent("remoteconfig_fetched", null);
            }
            if (completion != null) {
                completion.invoke(Boolean.TRUE);
                return;
            }
            return;
        }
        // Failure path: logs "remoteconfig_failed" with the exception text, then reports FALSE.
        Context context = manager.context;
        if (context != null) {
            FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
            Intrinsics.checkNotNullExpressionValue(analytics, "getInstance(...)");
            Bundle params = new Bundle();
            // String.valueOf turns a null from task.getException() into the text "null".
            params.putString("error", String.valueOf(task.getException()));
            analytics.logEvent("remoteconfig_failed", params);
        }
        if (completion != null) {
            completion.invoke(Boolean.FALSE);
        }
    }

    /**
     * The zero interval stays in effect for later fetch calls too, until init runs configure
     * again.
     */
    public final void forceFetch(final Function1 completion) {
        FirebaseRemoteConfigSettings qaRemoteConfigSettings = new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(0L).build();
        getRemoteConfig().setConfigSettingsAsync(qaRemoteConfigSettings).addOnCompleteListener(new OnCompleteListener() {
            @Override
            public final void onComplete(Task task) {
                RemoteConfigManager.onForceSettingsApplied(RemoteConfigManager.this, completion, task);
            }
        });
    }

    /**
     * Fetches whatever the outcome of the settings task, which is not inspected.
     */
    private static final void onForceSettingsApplied(RemoteConfigManager manager, Function1 completion, Task task) {
        Intrinsics.checkNotNullParameter(manager, "manager");
        Intrinsics.checkNotNullParameter(task, "task");
        manager.fetchConfig(completion);
    }

    public final int getInt(ConfigKey key) {
        Intrinsics.checkNotNullParameter(key, "key");
        // The cast truncates toward zero and clamps to the int range: 2.9 gives 2, -1.5 gives -1,
        // and 1e10 gives 2147483647.
        return (int) getRemoteConfig().getDouble(key.getKey());
    }

    public final String getString(ConfigKey key) {
        Intrinsics.checkNotNullParameter(key, "key");
        String value = getRemoteConfig().getString(key.getKey());
        Intrinsics.checkNotNullExpressionValue(value, "getString(...)");
        return value;
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        private Companion() {
        }

        public final String getFetchedExtraKey() {
            return RemoteConfigManager.getFetchedExtraKey();
        }

        /**
         * Creates the instance on the first call and returns it afterwards; the Firebase instance
         * itself is not created until a getter needs it.
         */
        public final RemoteConfigManager getInstance() {
            if (RemoteConfigManager.getSharedInstance() == null) {
                RemoteConfigManager.setSharedInstance(new RemoteConfigManager());
            }
            RemoteConfigManager sharedInstance = RemoteConfigManager.getSharedInstance();
            if (sharedInstance != null) {
                return sharedInstance;
            }
            Intrinsics.throwUninitializedPropertyAccessException("sharedInstance");
            return null;
        }
    }
}
