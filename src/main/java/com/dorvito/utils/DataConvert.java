/*
 * Converts between hex text and bytes, with two digits per byte in both directions.
 */
package com.dorvito.utils;

/**
 * * @Description: 十六进制字符串与字节数组互转
 */
public class DataConvert {

    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * 十六进制字符串转字节数组, 每两位一个字节, 不区分大小写
     */
    public static byte[] toBytes(String hex) {
        // The length is halved downward, so for odd-length text such as "ABC" only one byte is
        // made and the last digit is not read.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /**
     * 字节数组转大写十六进制字符串, 每个字节两位
     */
    public static String toHexString(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // The mask after the shift undoes sign extension: (byte) 0xA1 is -95, -95 >> 4 is -6,
            // and -6 & 0x0F is 10, so 'A' is written, then '1'.
            builder.append(HEX_DIGITS[(b >> 4) & 0x0F]).append(HEX_DIGITS[b & 0x0F]);
        }
        return builder.toString();
    }
}
