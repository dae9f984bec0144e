package com.galdabex.radioapp;

import R6.n_2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import w5.k_2;

/**
 * Single shared wrapper around FirebaseRemoteConfig. Fetch results are broadcast and logged only
 * after init has set context; while it is null, both are skipped.
 */
public final class RemoteConfigManager {

    public static final Companion Companion = new Companion(null);
    private static final String fetchedExtraKey = "new_rc_values";
    private static RemoteConfigManager sharedInstance;
    private Context context;
    private final A6.f_2<FirebaseRemoteConfig> remoteConfigInstance = A6.g_2.b(new Q6.a_2() {
        @Override
        public final Object b() {
            return RemoteConfigManager.createRemoteConfig();
        }
    });

    public static final String getFetchedExtraKey() {
        return fetchedExtraKey;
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
        k_2.b_2 configSettingsBuilder = new k_2.b_2();
        configSettingsBuilder.e(7200L);
        getRemoteConfig().y(configSettingsBuilder.c());
        getRemoteConfig().A(new RemoteConfigDefaults().loadConfig(context));
        fetch();
    }

    public final boolean isEnabled(ConfigKey key) {
        n_2.e(key, "key");
        return getRemoteConfig().getBoolean(key.getKey());
    }

    public final void init(Context c) {
        n_2.e(c, "c");
        this.context = c;
        configure(c);
    }

    public final double getDouble(ConfigKey key) {
        n_2.e(key, "key");
        return getRemoteConfig().getDouble(key.getKey());
    }

    public final void fetch() {
        fetchConfig(null);
    }

    private final void fetchConfig(final Q6.l_2 completion) {
        getRemoteConfig().i().b(new D3.e_2() {
            @Override
            public final void a(D3.j_2 task) {
                RemoteConfigManager.onFetchComplete(RemoteConfigManager.this, completion, task);
            }
        });
    }

    // Broadcasts and logs the fetch result, then reports it to the completion callback.
    private static final void onFetchComplete(RemoteConfigManager this$0, Q6.l_2 $completion, D3.j_2 task) {
        n_2.e(this$0, "this$0");
        n_2.e(task, "task");
        if (task.o()) {
            // putExtra returns this same intent, so the broadcast on the "messenger" action
            // carries true under fetchedExtraKey.
            Intent intent = new Intent("messenger");
            Intent intentPutExtra = intent.putExtra(fetchedExtraKey, true);
            n_2.d(intentPutExtra, "putExtra(...)");
            Context context = this$0.context;
            if (context != null) {
                context.sendBroadcast(intent);
            }
            Context context2 = this$0.context;
            if (context2 != null) {
                FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context2);
                n_2.d(analytics, "getInstance(...)");
                analytics.logEvent("remoteconfig_fetched", null);
            }
            // The completion is null for plain fetch(), so only forceFetch callers receive the
            // result.
            if ($completion != null) {
                $completion.a(Boolean.TRUE);
                return;
            }
            return;
        }
        Context context3 = this$0.context;
        if (context3 != null) {
            FirebaseAnalytics analytics2 = FirebaseAnalytics.getInstance(context3);
            n_2.d(analytics2, "getInstance(...)");
            Bundle params = new Bundle();
            // String.valueOf turns a null from task.j() into the text "null".
            params.putString("error", String.valueOf(task.j()));
            analytics2.logEvent("remoteconfig_failed", params);
        }
        if ($completion != null) {
            $completion.a(Boolean.FALSE);
        }
    }

    /**
     * The fetch starts only after the new settings have been applied, and the completion then gets
     * TRUE or FALSE from onFetchComplete.
     */
    public final void forceFetch(final Q6.l_2 completion) {
        k_2 qaRemoteConfigSettings = new k_2.b_2().e(0L).c();
        getRemoteConfig().y(qaRemoteConfigSettings).b(new D3.e_2() {
            @Override
            public final void a(D3.j_2 task) {
                RemoteConfigManager.onForceSettingsApplied(RemoteConfigManager.this, completion, task);
            }
        });
    }

    private static final void onForceSettingsApplied(RemoteConfigManager this$0, Q6.l_2 $completion, D3.j_2 it) {
        n_2.e(this$0, "this$0");
        n_2.e(it, "it");
        this$0.fetchConfig($completion);
    }

    /**
     * The value is read as a double and narrowed to int, truncating toward zero: 2.9 becomes 2,
     * and -1.5 becomes -1. Values beyond the int range clamp to Integer.MAX_VALUE or
     * Integer.MIN_VALUE, and NaN becomes 0.
     */
    public final int getInt(ConfigKey key) {
        n_2.e(key, "key");
        return (int) getRemoteConfig().getDouble(key.getKey());
    }

    public final String getString(ConfigKey key) {
        n_2.e(key, "key");
        String value = getRemoteConfig().getString(key.getKey());
        n_2.d(value, "getString(...)");
        return value;
    }

    public static final class Companion {
        public Companion(R6.h_2 defaultConstructorMarker) {
            this();
        }

        private Companion() {
        }

        public final String getFetchedExtraKey() {
            return RemoteConfigManager.getFetchedExtraKey();
        }

        /**
         * Creates the instance on the first call and returns the same one afterwards.
         */
        public final RemoteConfigManager getInstance() {
            if (RemoteConfigManager.getSharedInstance() == null) {
                RemoteConfigManager.setSharedInstance(new RemoteConfigManager());
            }
            RemoteConfigManager sharedInstance = RemoteConfigManager.getSharedInstance();
            if (sharedInstance != null) {
                return sharedInstance;
            }
            n_2.r("sharedInstance");
            return null;
        }
    }
}
