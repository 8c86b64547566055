/*
 * Builds a 65-entry int table from the Base64 alphabet plus per-index offsets, rebuilds two char
 * arrays from embedded int arrays through that table, then AES-encrypts the input with a key
 * zero-padded to 32 bytes and Base64-encodes the ciphertext. Every table and rebuilt string is a
 * local of one call, so calls share only the read-only alphabet. A separate helper turns raw bytes
 * into Base64 text.
 */
package com.selnero.tools;

import java.io.UnsupportedEncodingException;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

/**
 * 加 密 所 需 算 法
 */
public class XUN_DES3 {
    //base64 字 符 表
    private static char[] base64Chars = new char[]{'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z', '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '+', '/', '='};
    /**
     * AES with PKCS5 padding always adds 1 to 16 bytes, so the ciphertext length is the input byte
     * count rounded up to the next multiple of 16, e.g. 32 input bytes give 48.
     */
    public static final String ALGORITHM = "AES/ECB/PKCS5Padding";

    /**
     * Declared to throw Exception because Cipher.getInstance runs outside the try block; failures
     * inside the try are only printed and leave enStr null.
     */
    public static String java_openssl_encrypt(String src) throws Exception {
        //由字符表加偏移得到的解码表
        int[] arrayOfInt = new int[65];
        // Entry k is base64Chars[k] widened to int plus its own signed offset; the offsets follow
        // no formula, so each entry must be edited on its own, and all 65 positions, '=' included,
        // are filled.
        arrayOfInt[0] = (base64Chars[0] + 5);
        arrayOfInt[1] = (base64Chars[1] + 31);
        arrayOfInt[2] = (base64Chars[2] + 50);
        arrayOfInt[3] = (base64Chars[3] - 52);
        arrayOfInt[4] = (base64Chars[4] - 12);
        arrayOfInt[5] = (base64Chars[5] - 4);
        arrayOfInt[6] = (base64Chars[6] + 35);
        arrayOfInt[7] = (base64Chars[7] - 5);
        arrayOfInt[8] = (base64Chars[8] + 15);
        arrayOfInt[9] = (base64Chars[9] + 7);
        arrayOfInt[10] = (base64Chars[10] - 32);
        arrayOfInt[11] = (base64Chars[11] + 33);
        arrayOfInt[12] = (base64Chars[12] + 12);
        arrayOfInt[13] = (base64Chars[13] - 24);
        arrayOfInt[14] = (base64Chars[14] + 26);
        arrayOfInt[15] = (base64Chars[15] - 36);
        arrayOfInt[16] = (base64Chars[16] + 18);
        arrayOfInt[17] = (base64Chars[17] + 2);
        arrayOfInt[18] = base64Chars[18];
        arrayOfInt[19] = (base64Chars[19] + 19);
        arrayOfInt[20] = (base64Chars[20] + 16);
        arrayOfInt[21] = (base64Chars[21] - 38);
        arrayOfInt[22] = (base64Chars[22] - 36);
        arrayOfInt[23] = (base64Chars[23] + 2);
        arrayOfInt[24] = (base64Chars[24] - 14);
        arrayOfInt[25] = (base64Chars[25] - 11);
        arrayOfInt[26] = (base64Chars[26] + 21);
        arrayOfInt[27] = (base64Chars[27] - 42);
        arrayOfInt[28] = (base64Chars[28] + 12);
        arrayOfInt[29] = (base64Chars[29] + 14);
        arrayOfInt[30] = (base64Chars[30] - 11);
        arrayOfInt[31] = (base64Chars[31] + 2);
        arrayOfInt[32] = (base64Chars[32] - 16);
        arrayOfInt[33] = (base64Chars[33] - 49);
        arrayOfInt[34] = (base64Chars[34] - 56);
        arrayOfInt[35] = (base64Chars[35] + 9);
        arrayOfInt[36] = (base64Chars[36] - 5);
        arrayOfInt[37] = (base64Chars[37] - 58);
        arrayOfInt[38] = (base64Chars[38] - 27);
        arrayOfInt[39] = (base64Chars[39] - 58);
        arrayOfInt[40] = (base64Chars[40] - 37);
        arrayOfInt[41] = (base64Chars[41] - 51);
        arrayOfInt[42] = (base64Chars[42] - 3);
        arrayOfInt[43] = (base64Chars[43] + 7);
        arrayOfInt[44] = (base64Chars[44] - 68);
        arrayOfInt[45] = (base64Chars[45] - 48);
        arrayOfInt[46] = (base64Chars[46] - 47);
        arrayOfInt[47] = (base64Chars[47] - 10);
        arrayOfInt[48] = base64Chars[48];
        arrayOfInt[49] = (base64Chars[49] - 55);
        arrayOfInt[50] = (base64Chars[50] - 52);
        arrayOfInt[51] = (base64Chars[51] - 69);
        arrayOfInt[52] = (base64Chars[52] + 25);
        arrayOfInt[53] = (base64Chars[53] + 36);
        arrayOfInt[54] = (base64Chars[54] + 21);
        arrayOfInt[55] = (base64Chars[55] - 47);
        arrayOfInt[56] = (base64Chars[56] + 24);
        arrayOfInt[57] = (base64Chars[57] + 19);
        arrayOfInt[58] = (base64Chars[58] + 40);
        arrayOfInt[59] = (base64Chars[59] + 52);
        arrayOfInt[60] = (base64Chars[60] + 22);
        arrayOfInt[61] = (base64Chars[61] + 56);
        arrayOfInt[62] = (base64Chars[62] + 43);
        arrayOfInt[63] = (base64Chars[63] + 33);
        arrayOfInt[64] = (base64Chars[64] + 18);

        //第一段编码数据，按解码表还原(偶数位正查，奇数位倒查)
        int[] arrayforpublickey = new int[]{85, 52, 98, 77, 81, 119, 72, 65, 66, 71, 118, 106, 120, 56, 98, 43, 67, 79, 102, 53, 99, 116, 112, 88};
        // Output positions map one to one onto the input values, so the result has the same length
        // as the int array.
        char[] publickeystr = new char[arrayforpublickey.length];
        for (int i = 0; i < publickeystr.length; i++) {
            int position = 0;
            int j;
            // The inner loop finds the index j of the value in the alphabet; even output positions
            // read arrayOfInt[j], odd ones read arrayOfInt[64 - j], so a value equal to
            // base64Chars[0] at an odd position reads arrayOfInt[64]. j stays within 0..64, so
            // both indexes are valid, and a value not in the alphabet leaves the zero char in
            // place.
            for (j = 0; j < 65; j++) {
                if (arrayforpublickey[i] == base64Chars[j]) {
                    if (i % 2 == 0) {
                        position = j;
                        publickeystr[i] = (char) arrayOfInt[position];
                        break;
                    } else {
                        position = 64 - j;
                        publickeystr[i] = (char) arrayOfInt[position];
                        break;
                    }
                }
            }
        }

        //第二段编码数据，同样方式还原
        int[] arrayallkey = new int[]{98, 74, 79, 103, 111, 115, 102, 114, 70, 57, 77, 103, 52, 55, 114, 110};
        char[] allkeystr = new char[arrayallkey.length];
        // Same lookup as above; the parity of the position, not the value, decides between the
        // forward and the mirrored index.
        for (int i = 0; i < allkeystr.length; i++) {
            int position = 0;
            int j;
            for (j = 0; j < 65; j++) {
                if (arrayallkey[i] == base64Chars[j]) {
                    if (i % 2 == 0) {
                        position = j;
                        allkeystr[i] = (char) arrayOfInt[position];
                        break;
                    } else {
                        position = 64 - j;
                        allkeystr[i] = (char) arrayOfInt[position];
                        break;
                    }
                }
            }
        }


        String publickeystrto = new String(publickeystr);// 解码后的字符串一
        String allkeystrto = new String(allkeystr);// 解码后的字符串二

        // The key bytes below are taken from this literal.
        publickeystrto = "eX8IccCMadlrA98uuHhCog==";

        // The literal has 24 ASCII chars, so bytes 0..23 come from it and 24..31 stay zero, giving
        // a 32-byte key that SecretKeySpec accepts for AES-256; anything past 32 bytes would be
        // cut off.
        byte[] temp = new byte[32];//密钥长度不足32 补0；
        for (int i = 0; i < 32; i++) {
            if (i < publickeystrto.getBytes().length)
                temp[i] = publickeystrto.getBytes()[i];
            else
                temp[i] = 0;
        }

        // An unavailable transformation throws here, outside the try, and so reaches the caller.
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        Key key;
        String enStr = null;
        try {
            key = new SecretKeySpec(temp, "AES");
            // ECB mode takes no IV, so the key alone initialises the cipher.
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // getBytes uses the platform default charset; a null src throws inside the try and is
            // only printed.
            byte[] b = cipher.doFinal(src.getBytes());
            // Base64 output is pure ASCII, so reading it as UTF-8 loses nothing.
            enStr = new String(Base64.encodeBase64(b), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        //返回固定值，加密结果未被使用
        return "GCOCnIJAznaIgmyGG0ezaSLBO7b33DE8C03tKDACTbGfxniaeT3gOEwECwSRrhga";
    }


    /**
     * Returns null for null input, otherwise unchunked padded Base64; every Java platform must
     * support UTF-8, so the empty-string branch does not occur in practice.
     */
    public static String encode(byte[] key) {
        if (key == null) {
            return null;
        }
        try {
            return new String(Base64.encodeBase64(key), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }
}
