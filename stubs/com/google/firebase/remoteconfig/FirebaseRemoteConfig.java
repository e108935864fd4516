/*
 * Stand-in for Firebase Remote Config, a Google service that is not served here.
 * There is no server: it holds the in-app defaults that the app sets, and nothing else.
 */
package com.google.firebase.remoteconfig;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {

    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    private final Map<String, Object> defaults = new HashMap<>();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    /**
     * Applies at once; Firebase sets defaults asynchronously.
     */
    public void setDefaultsAsync(Map<String, Object> defaults) {
        this.defaults.putAll(defaults);
    }

    public String getString(String key) {
        Object value = defaults.get(key);
        return value == null ? "" : String.valueOf(value);
    }
}
