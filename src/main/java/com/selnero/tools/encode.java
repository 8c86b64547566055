package com.selnero.tools;

import java.net.URLEncoder;

public class encode {
    public static String encode(String src) {
        String pass = System.currentTimeMillis() + "_" + 2 + "_" + "qe2342q3asdfas09qak";
        try {
            pass = XUN_DES3.java_openssl_encrypt(pass);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            pass = URLEncoder.encode(pass, "utf-8");
        } catch (Exception encodeerr) {
        }
        return src + pass;
    }

    public static String escape(String src) {
        StringBuffer tmp = new StringBuffer();
        tmp.ensureCapacity(src.length() * 6);
        for (int i = 0; i < src.length(); i++) {
            char j = src.charAt(i);
            if (Character.isDigit(j) || Character.isLowerCase(j) || Character.isUpperCase(j)) {
                tmp.append(j);
            } else if (j < 256) {
                tmp.append("%");
                if (j < 16) {
                    tmp.append("0");
                }
                tmp.append(Integer.toString(j, 16));
            } else {
                tmp.append("%u");
                if (j < 4096) {
                    tmp.append("0");
                }
                tmp.append(Integer.toString(j, 16));
            }
        }
        return tmp.toString();
    }
}
