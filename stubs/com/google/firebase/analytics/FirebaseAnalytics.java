/*
 * Stand-in for com.google.firebase.analytics.FirebaseAnalytics (Firebase Analytics,
 * com.google.firebase:firebase-analytics), which is not served here. Only the members the app
 * calls: each event and user property is written to the log, and each event is kept in memory
 * so that a test can read what the app logged (takeLoggedEvents).
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Events and user properties reach only the log, and events an in-memory list; unlike Firebase
 * Analytics, nothing is sent.
 */
public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static final List<Event> loggedEvents = new ArrayList<>();
    private static FirebaseAnalytics instance;

    /** One logged event: its name and a copy of its parameters (null when none were given). */
    public static final class Event {
        public final String name;
        public final Bundle params;

        Event(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }

        @Override
        public String toString() {
            return name + " " + params;
        }
    }

    private FirebaseAnalytics() {
    }

    /**
     * The context is ignored here, while Firebase Analytics uses it to set up its instance.
     */
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        Bundle copy = params == null ? null : new Bundle(params);
        Log.d(TAG, "event " + name + " " + copy);
        synchronized (loggedEvents) {
            loggedEvents.add(new Event(name, copy));
        }
    }

    public void setUserProperty(String name, String value) {
        Log.d(TAG, "user property " + name + "=" + value);
    }

    /** For tests: the events logged since the last call, oldest first; the record is emptied. */
    public static List<Event> takeLoggedEvents() {
        synchronized (loggedEvents) {
            List<Event> events = new ArrayList<>(loggedEvents);
            loggedEvents.clear();
            return events;
        }
    }
}
