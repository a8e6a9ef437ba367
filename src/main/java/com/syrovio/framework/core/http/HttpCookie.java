/*
 * Keeps cookies for OkHttp in one static list that every instance shares: responses add or replace
 * cookies, and requests get the ones that match their URL. Constructing an instance adds the given
 * cookie to that shared list, and clearCookies empties it for all instances.
 */
package com.syrovio.framework.core.http;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class HttpCookie implements CookieJar {
    private static List<Cookie> mCookieList = new ArrayList<>();

    public HttpCookie(Cookie cookie) {
        mCookieList.add(cookie);
    }

    public void clearCookies() {
        mCookieList.clear();
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> reqCookieList = new ArrayList<>();
        int size = mCookieList.size();
        for (int i = 0; i < size; i++) {
            Cookie cookie = mCookieList.get(i);
            // A cookie is sent only when it matches the URL and its name differs from the cookie
            // just before it in the list; for the list [a, a, b], all matching, the second a is
            // left out.
            if (cookie.matches(url) && (i <= 0 || !TextUtils.equals(cookie.name(), mCookieList.get(i - 1).name()))) {
                reqCookieList.add(cookie);
            }
        }
        return reqCookieList;
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        // A new cookie replaces the stored one of the same name, domain and path.
        for (Cookie cookie : cookies) {
            // Walks backwards so that removing an entry does not shift the ones still to be
            // checked; the new cookie then goes to the end.
            for (int i = mCookieList.size() - 1; i >= 0; i--) {
                Cookie old = mCookieList.get(i);
                if (old.name().equals(cookie.name()) && old.domain().equals(cookie.domain())
                        && old.path().equals(cookie.path())) {
                    mCookieList.remove(i);
                }
            }
            mCookieList.add(cookie);
        }
    }
}
