/*
 * Builds a token from the current time and a fixed suffix, passes it through
 * XUN_DES3.java_openssl_encrypt, URL-encodes it and appends it to the caller's string; escape
 * percent-encodes every char that is not a letter or digit.
 */
package com.selnero.tools;

import java.net.URLEncoder;

public class encode {
    public static String encode(String src) {
        String pass = System.currentTimeMillis() + "_" + 2 + "_" + "qe2342q3asdfas09qak";
        try {
            // If this throws, the plain timestamp string goes on to be URL-encoded and appended.
            pass = XUN_DES3.java_openssl_encrypt(pass);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            pass = URLEncoder.encode(pass, "utf-8");
        } catch (Exception encodeerr) {
        }
        // No separator is added, so src must already end where the token should begin.
        return src + pass;
    }

    public static String escape(String src) {
        StringBuffer escaped = new StringBuffer();
        escaped.ensureCapacity(src.length() * 6);
        for (int i = 0; i < src.length(); i++) {
            char c = src.charAt(i);
            // These tests are Unicode-aware, so non-ASCII letters and digits pass through
            // unescaped.
            if (Character.isDigit(c) || Character.isLowerCase(c) || Character.isUpperCase(c)) {
                escaped.append(c);
            } else if (c < 256) {
                escaped.append("%");
                if (c < 16) {
                    escaped.append("0");
                }
                // Hex is lowercase, e.g. space (32) gives %20 and tab (9) gives %09.
                escaped.append(Integer.toString(c, 16));
            } else {
                escaped.append("%u");
                // One zero pads three hex digits to four, e.g. 0x100 gives %u0100; six chars per
                // input char is the worst case, which ensureCapacity reserves.
                if (c < 4096) {
                    escaped.append("0");
                }
                escaped.append(Integer.toString(c, 16));
            }
        }
        return escaped.toString();
    }
}
