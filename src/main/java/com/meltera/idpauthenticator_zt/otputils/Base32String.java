/*
 * Converts a Base32 secret into raw bytes. Each character's 5-bit value is shifted into an int
 * accumulator, and a byte is emitted whenever 8 or more bits are buffered. Characters outside the
 * alphabet that survive normalization cause DecodingException.
 */
package com.meltera.idpauthenticator_zt.otputils;

/**
 * RFC 4648 Base32 解码（字母表 A-Z2-7），用于动态密码的密钥
 */
public class Base32String {

    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";

    /**
     * 解码密钥; 忽略大小写、空格、短横线和结尾的'='
     */
    public static byte[] decode(String encoded) throws DecodingException {
        String text = encoded.trim().replace(" ", "").replace("-", "").toUpperCase();
        while (text.endsWith("=")) {
            text = text.substring(0, text.length() - 1);
        }
        if (text.length() == 0) {
            return new byte[0];
        }
        // The length rounds down: 16 characters give 16*5/8 = 10 bytes, while 7 characters give
        // 35/8 = 4 bytes and their last 3 bits are dropped.
        byte[] result = new byte[text.length() * 5 / 8];
        int buffer = 0;
        int bitsLeft = 0;
        int next = 0;
        for (char c : text.toCharArray()) {
            int value = ALPHABET.indexOf(c);
            if (value < 0) {
                throw new DecodingException("Illegal character: " + c);
            }
            // Example "ME": M=12 and E=4 give 12<<5|4 = 388 with 10 bits; bitsLeft becomes 2,
            // 388>>2 emits 97, and the mask leaves 0.
            buffer = (buffer << 5) | value;
            bitsLeft += 5;
            if (bitsLeft >= 8) {
                bitsLeft -= 8;
                // Keeps the trailing partial bits from writing past the rounded-down array.
                if (next < result.length) {
                    result[next++] = (byte) (buffer >> bitsLeft);
                }
                // Only the unread low bits are kept, so the buffer stays below 2^12 and the shift
                // never overflows.
                buffer &= (1 << bitsLeft) - 1;
            }
        }
        return result;
    }

    public static class DecodingException extends Exception {
        public DecodingException(String message) {
            super(message);
        }
    }
}
