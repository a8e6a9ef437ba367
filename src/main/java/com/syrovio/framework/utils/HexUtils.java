package com.syrovio.framework.utils;

import java.nio.charset.StandardCharsets;

public class HexUtils {

    /**
     * Decodes a server body sent as hex-encoded UTF-8 text, e.g. "7b7d" gives "{}".
     */
    public static String mixDecode(String hex) {
        String text = hex.trim();
        // An odd length drops the last digit.
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // A pair that is not hex throws NumberFormatException; a null hex throws at trim.
            bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
