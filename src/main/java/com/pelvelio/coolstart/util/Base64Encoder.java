/*
 * Encodes bytes as a single Base64 line; NO_WRAP drops the line breaks that DEFAULT would add.
 */
package com.pelvelio.coolstart.util;

import android.util.Base64;

/**
 * Base64 编码，结果不换行（作为表单参数和本地保存的密码）。
 */
public class Base64Encoder {

    private Base64Encoder() {
    }

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
