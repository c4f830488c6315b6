/*
 * Decodes percent escapes and '+' as UTF-8 text. If the UTF-8 charset is unsupported, the input is
 * returned unchanged.
 */
package com.melratec;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class Strings {

    /**
     * Decodes a URL-encoded string as UTF-8.
     */
    public static String urlDecode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }
}
