/*
 * Static string helpers: a reversible per-character XOR used on passwords, and a random hex stem
 * for uploaded file names.
 */
package com.pelvelio.coolstart.common.util;

import java.util.UUID;

/**
 * 字符串工具：密码的异或混淆和随机文件名。
 */
public class StringUtil {

    /** 异或用的密钥字符（0x1F，可输入的字符里没有它，所以结果里不会出现 '\0'） */
    private static final char XOR_KEY = 0x1F;

    /**
     * Private, so the class is used only through its static methods.
     */
    private StringUtil() {
    }

    /**
     * 每个字符与 XOR_KEY 异或。同一个方法既加密也解密：xorEncode(xorEncode(s)) 等于 s。
     * 密钥小于 0x80，ASCII 字符异或后仍是 ASCII，getBytes() 之后再 new String() 可原样还原。
     */
    public static String xorEncode(String str) {
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            // For example, 'a' (0x61) becomes '~' (0x7E), and a second XOR gives 'a' back.
            chars[i] = (char) (chars[i] ^ XOR_KEY);
        }
        return new String(chars);
    }

    /**
     * 随机的 32 位十六进制串（去掉横线的 UUID），用作上传文件名的主干。
     */
    public static String getUUId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
