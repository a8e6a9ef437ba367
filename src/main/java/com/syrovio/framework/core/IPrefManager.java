/*
 * Declares a key-value store opened with a file name, with typed reads that fall back to a
 * default.
 */
package com.syrovio.framework.core;

import android.content.Context;

public interface IPrefManager {

    void init(Context context, String prefFileName);

    <T> T getValue(String key, T defValue);

    void saveValue(String key, Object value);

    void removeValue(String key);

    void removeAllValues();

}
