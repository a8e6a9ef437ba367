package com.syrovio.framework.core.http.persistentcookiejar;

import okhttp3.CookieJar;

/**
 * Extension of the {@link CookieJar} interface with some utility methods.
 */
public interface ClearableCookieJar extends CookieJar {

    /**
     * Clears all the session cookies from the current {@link CookieJar}.
     */
    void clearSession();

    /**
     * Clears all cookies from the current {@link CookieJar}.
     */
    void clear();
}
