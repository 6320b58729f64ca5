/*
 * Keeps every prompt record as one Gson-encoded JSON map from code to record under a single key in
 * GolferMainActivity.preferences. Each read decodes the whole string into a new map, and each save
 * decodes, updates one entry and re-encodes the whole map, so records returned by fetch are
 * detached copies that change storage only when passed back to save.
 */
package com.tordeno.android.golfer.prompts;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tordeno.android.golfer.GolferMainActivity;
import com.tordeno.android.util.Common;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AnnoyatronStore {
    private static final String STORE_KEY = "annoyatron-store";

    static {
        // Runs once, when the class is first used, and seeds the empty map only if preferences is
        // already set at that moment.
        if(GolferMainActivity.preferences != null && !GolferMainActivity.preferences.containsKey(AnnoyatronStore.STORE_KEY)) {
            Map<String, Annoyatron> storeMap = new HashMap<>();
            Gson gson = new Gson();
            GolferMainActivity.preferences.put(AnnoyatronStore.STORE_KEY, gson.toJson(storeMap));
        }
    }

    private static void persist(Map<String, Annoyatron> storeMap) {
        Gson gson = new Gson();
        GolferMainActivity.preferences.put(AnnoyatronStore.STORE_KEY, gson.toJson(storeMap));
    }

    public static Annoyatron fetch(String code) {
        Map<String, Annoyatron> store = AnnoyatronStore.getStore();
        if(store != null && store.containsKey(code))
            return store.get(code);
        else
            return null;
    }

    public static void save(Annoyatron record) {
        Map<String, Annoyatron> store = AnnoyatronStore.getStore();
        if(Common.isStringValid(record.code) && store != null) {
            store.put(record.code, record);
            AnnoyatronStore.persist(store);
        }
    }

    /**
     * The key set belongs to a freshly decoded map, so callers may save records while iterating
     * it.
     */
    public static Set<String> getKeys() {
        if(AnnoyatronStore.getStore() != null)
            return AnnoyatronStore.getStore().keySet();
        else
            return new HashSet<>();
    }

    private static Map<String, Annoyatron> getStore() {
        Gson gson = new Gson();
        Type type = TypeToken.getParameterized(HashMap.class, String.class, Annoyatron.class).getType();
        String encoded = GolferMainActivity.preferences.getString(AnnoyatronStore.STORE_KEY);
        // Gson returns null for a null string, which is why callers check for a null store.
        Map<String, Annoyatron> storeMap = gson.fromJson(encoded, type);
        return storeMap;
    }
}
