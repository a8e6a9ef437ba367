/*
 * Holds objects in an in-memory HashMap so that one part of the app can hand data to another by
 * key. Null keys and values are never stored, and every read and remove goes through
 * existTransferData. A missing key yields null or the caller's default.
 */
package com.syrovio.framework.core.impl;

import com.syrovio.framework.core.ITransferCache;

import java.util.HashMap;

public class TransferCache implements ITransferCache {

    private final HashMap<Object, Object> cache = new HashMap<>();

    @Override
    public void putTransferData(Object key, Object value) {
        // Because nulls are ignored, a null value can neither overwrite nor delete an existing
        // entry; only removeTransferData removes one.
        if (key == null || value == null) {
            return;
        }
        cache.put(key, value);
    }

    @Override
    public Object getTransferData(Object key) {
        if (existTransferData(key)) {
            return cache.get(key);
        } else {
            return null;
        }
    }

    @Override
    public <T> T getTransferData(Object key, T defaultValue) {
        if (existTransferData(key)) {
            // The cast is unchecked, so a stored value of another type fails with
            // ClassCastException where the caller uses the result, not here.
            return (T) cache.get(key);
        } else {
            return defaultValue;
        }
    }

    @Override
    public boolean existTransferData(Object key) {
        return key != null && cache.containsKey(key);
    }

    @Override
    public <T> T removeTransferData(Object key) {
        if (existTransferData(key)) {
            return (T) cache.remove(key);
        } else {
            return null;
        }
    }

}
