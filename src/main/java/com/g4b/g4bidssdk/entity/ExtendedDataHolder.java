package com.g4b.g4bidssdk.entity;

import java.util.HashMap;
import java.util.Map;

/** Holds extras too large for an Intent (e.g. image bytes) under a name. */
public class ExtendedDataHolder {
    private static final ExtendedDataHolder INSTANCE = new ExtendedDataHolder();
    private final Map<String, Object> extras = new HashMap<>();

    public static ExtendedDataHolder getInstance() {
        return INSTANCE;
    }

    public synchronized boolean hasExtra(String name) {
        return extras.containsKey(name);
    }

    public synchronized Object getExtra(String name) {
        return extras.get(name);
    }
}
