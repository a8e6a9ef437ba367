package com.syrovio.framework.core.http.persistentcookiejar.cache;

import java.util.Collection;

import okhttp3.Cookie;

/**
 * A cache for session cookies.
 */
public interface CookieCache extends Iterable<Cookie> {

    /**
     * Adds the given cookies to the cache.
     */
    void addAll(Collection<Cookie> cookies);

    /**
     * Clear the cache.
     */
    void clear();
}
