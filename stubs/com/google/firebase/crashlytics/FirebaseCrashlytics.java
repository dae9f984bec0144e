/*
 * Stand-in for com.google.firebase.crashlytics.FirebaseCrashlytics (Firebase Crashlytics,
 * com.google.firebase:firebase-crashlytics), which is not served here. Only the members the app
 * calls: a recorded exception is written to the log.
 */
package com.google.firebase.crashlytics;

import android.util.Log;

/**
 * Reports only reach the log here, while Crashlytics would store and upload them.
 */
public final class FirebaseCrashlytics {
    private static FirebaseCrashlytics instance;

    private FirebaseCrashlytics() {
    }

    public static synchronized FirebaseCrashlytics getInstance() {
        if (instance == null) {
            instance = new FirebaseCrashlytics();
        }
        return instance;
    }

    public void recordException(Throwable throwable) {
        Log.e("FirebaseCrashlytics", "non-fatal exception recorded", throwable);
    }
}
