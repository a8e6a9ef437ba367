package com.syrovio.framework.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class StringUtils {

    /**
     * UTF-8 URL encoding with a space as "%20".
     */
    public static String toURLEncoded(String text) {
        try {
            // URLEncoder writes a space as +, which only form bodies read as a space; %20 reads as
            // one everywhere.
            return URLEncoder.encode(text, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            // Every JVM supports UTF-8, so this is never reached.
            throw new IllegalStateException(e);
        }
    }

    /**
     * True for null, "" and "null".
     */
    public static boolean isNullString(String text) {
        return text == null || text.isEmpty() || "null".equals(text);
    }
}
