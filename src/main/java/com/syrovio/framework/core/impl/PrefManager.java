/*
 * Stores and reads typed key-value pairs in one private SharedPreferences file. init must run
 * first, since every other method goes through mPrefs, which stays null until then. Reads pick the
 * getter by the default's runtime type and writes pick the setter by the value's type, so a key
 * should be read with a default of the type it was saved as. Every edit ends in apply, which
 * updates memory at once and writes the file in the background.
 */
package com.syrovio.framework.core.impl;

import android.content.Context;
import android.content.SharedPreferences;

import com.syrovio.framework.core.IPrefManager;

public class PrefManager implements IPrefManager {

    private SharedPreferences mPrefs;

    @Override
    public void init(Context context, String prefFileName) {
        mPrefs = context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
    }

    /**
     * Reads the stored value as defValue's type (String, Integer, Long, Float or Boolean).
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T> T getValue(String key, T defValue) {
        // A missing key returns defValue as given, even null, without reaching a typed getter.
        if (!mPrefs.contains(key)) {
            return defValue;
        }
        Object value;
        if (defValue instanceof Integer) {
            value = mPrefs.getInt(key, (Integer) defValue);
        } else if (defValue instanceof Long) {
            value = mPrefs.getLong(key, (Long) defValue);
        } else if (defValue instanceof Float) {
            value = mPrefs.getFloat(key, (Float) defValue);
        } else if (defValue instanceof Boolean) {
            value = mPrefs.getBoolean(key, (Boolean) defValue);
        } else {
            // Any other default, null included, reads the key as a String; e.g. a key saved as an
            // Integer and read with a String default makes getString throw ClassCastException.
            value = mPrefs.getString(key, (String) defValue);
        }
        return (T) value;
    }

    @Override
    public void saveValue(String key, Object value) {
        SharedPreferences.Editor editor = mPrefs.edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            // Any other type is stored as its text, e.g. a Double 1.5 becomes "1.5"; a null value
            // passed to putString acts as a removal of the key.
            editor.putString(key, value == null ? null : value.toString());
        }
        editor.apply();
    }

    @Override
    public void removeValue(String key) {
        mPrefs.edit().remove(key).apply();
    }

    @Override
    public void removeAllValues() {
        mPrefs.edit().clear().apply();
    }
}
