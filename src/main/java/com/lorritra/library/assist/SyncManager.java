package com.lorritra.library.assist;

import java.util.HashSet;
import java.util.Set;

/**
 * The keys of the requests that are currently running.
 */
public class SyncManager {
    private final Set<String> keys = new HashSet<String>();

    public SyncManager() {
    }

    public synchronized void start(String key) {
        keys.add(key);
    }

    public synchronized void finish(String key) {
        keys.remove(key);
    }
}
