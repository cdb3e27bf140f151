/*
 * Decodes Base64 text back into a string; Base64.DEFAULT also accepts input that contains line
 * breaks.
 */
package com.pelvelio.coolstart.util;

import android.util.Base64;

/**
 * Base64 解码，与 Base64Encoder 对应：解出的字节按默认字符集还原成字符串
 * （编码方用 String.getBytes() 取字节）。
 */
public class Base64Decoder {

    private Base64Decoder() {
    }

    public static String decode(String str) {
        return new String(Base64.decode(str, Base64.DEFAULT));
    }
}
