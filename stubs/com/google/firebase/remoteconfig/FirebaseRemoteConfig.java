/*
 * Stand-in for com.google.firebase.remoteconfig.FirebaseRemoteConfig (Firebase Remote Config,
 * com.google.firebase:firebase-config), which is not served here. Only the members the app calls,
 * plus reset() for tests. Values are kept as strings and read as Remote Config reads them: the
 * activated value over the default, a boolean from "true"/"1"/"yes"/"on"... or "false"/"0"/..., a
 * double from a number; otherwise false, 0 and "".
 *
 * The config source is named by the system property "firebase.remoteconfig.source"
 * (SOURCE_PROPERTY): a URL (e.g. http://127.0.0.1:PORT/config) or a file path, holding a JSON
 * object of parameter values ({"adsEnabled": false, "stations": "[...]"}; a value that is not a
 * string is kept as its JSON text, so "stations": [...] works too). fetchAndActivate reads
 * it on a background thread and activates its values; within the minimum fetch interval after a
 * successful fetch it reads nothing and completes with false. With no source set, or a source that
 * cannot be read or parsed, its Task fails with the exception.
 */
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

/**
 * One instance keeps the defaults, activated values, settings and last fetch time under its own
 * lock. Getters read them through lookup, and fetchAndActivate replaces the activated map whole.
 */
public class FirebaseRemoteConfig {
    /** The system property naming the config source: a URL or a file path. */
    public static final String SOURCE_PROPERTY = "firebase.remoteconfig.source";

    private static final Pattern TRUE = Pattern.compile("^(1|true|t|yes|y|on)$", Pattern.CASE_INSENSITIVE);
    private static final Pattern FALSE = Pattern.compile("^(0|false|f|no|n|off|)$", Pattern.CASE_INSENSITIVE);
    private static FirebaseRemoteConfig instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "remote-config-fetch");
        thread.setDaemon(true);
        return thread;
    });
    private Map<String, String> defaults = Collections.emptyMap();
    private Map<String, String> activated = Collections.emptyMap();
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();
    private long lastFetchMillis = -1;

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public synchronized Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
        return Tasks.forResult(null);
    }

    /** Replaces the defaults; each value is kept as its string (a byte[] as its text). */
    public synchronized Task<Void> setDefaultsAsync(Map<String, Object> defaults) {
        Map<String, String> values = new HashMap<>();
        for (Map.Entry<String, Object> entry : defaults.entrySet()) {
            Object value = entry.getValue();
            values.put(entry.getKey(), value instanceof byte[]
                    ? new String((byte[]) value, StandardCharsets.UTF_8) : String.valueOf(value));
        }
        this.defaults = values;
        return Tasks.forResult(null);
    }

    public synchronized Task<Boolean> fetchAndActivate() {
        final String source = System.getProperty(SOURCE_PROPERTY);
        // Remote Config fetches from its backend instead, but here an unset or empty property
        // fails the task at once.
        if (source == null || source.isEmpty()) {
            return Tasks.forException(new IllegalStateException(
                    "No Remote Config source: system property " + SOURCE_PROPERTY + " is not set"));
        }
        if (lastFetchMillis >= 0 && System.currentTimeMillis() - lastFetchMillis
                < settings.getMinimumFetchIntervalInSeconds() * 1000L) {
            // Throttled: the last fetched values are already active.
            return Tasks.forResult(false);
        }
        return Tasks.call(executor, () -> {
            Map<String, String> values = read(source);
            synchronized (FirebaseRemoteConfig.this) {
                activated = values;
                lastFetchMillis = System.currentTimeMillis();
            }
            return true;
        });
    }

    /** Clears the activated values, the defaults, the settings and the last fetch time. */
    public synchronized Task<Void> reset() {
        defaults = Collections.emptyMap();
        activated = Collections.emptyMap();
        settings = new FirebaseRemoteConfigSettings.Builder().build();
        lastFetchMillis = -1;
        return Tasks.forResult(null);
    }

    public boolean getBoolean(String key) {
        for (String value : lookup(key)) {
            if (TRUE.matcher(value).matches()) {
                return true;
            }
            if (FALSE.matcher(value).matches()) {
                return false;
            }
        }
        return false;
    }

    public double getDouble(String key) {
        for (String value : lookup(key)) {
            try {
                return Double.valueOf(value);
            } catch (NumberFormatException notANumber) {
                // fall through to the default
            }
        }
        return 0.0;
    }

    public String getString(String key) {
        List<String> values = lookup(key);
        return values.isEmpty() ? "" : values.get(0);
    }

    // The activated value, then the default, as far as each is set.
    private synchronized List<String> lookup(String key) {
        List<String> values = new ArrayList<>(2);
        if (activated.containsKey(key)) {
            values.add(activated.get(key));
        }
        if (defaults.containsKey(key)) {
            values.add(defaults.get(key));
        }
        return values;
    }

    private static Map<String, String> read(String source) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = source.contains("://") ? new URL(source).openStream() : new FileInputStream(source)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
        }
        JSONObject json = new JSONObject(bytes.toString("UTF-8"));
        Map<String, String> values = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            values.put(key, String.valueOf(json.get(key)));
        }
        return values;
    }
}
