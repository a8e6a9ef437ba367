package com.syrovio.framework.core.http.persistentcookiejar.persistence;

import java.util.Collection;
import java.util.List;

import okhttp3.Cookie;

/**
 * Interface for persisting Cookies. Could be implemented appropriately for different platforms
 * i.e SharedPrefs for Android
 */
public interface CookiePersistor {

    /**
     * Returns every persisted cookie.
     */
    List<Cookie> loadAll();

    /**
     * Persists the given cookies.
     */
    void saveAll(Collection<Cookie> cookies);

    /**
     * Removes the given cookies from storage.
     */
    void removeAll(Collection<Cookie> cookies);

    /**
     * Removes every persisted cookie.
     */
    void clear();
}
