/*
 * Standard Base64 without line breaks; decode throws IllegalArgumentException on invalid input.
 */
package renvolia.mobile.framework;

import java.util.Base64;

public class Base64Coder {
    public static char[] encode(byte[] in) {
        return Base64.getEncoder().encodeToString(in).toCharArray();
    }

    public static byte[] decode(char[] in) {
        return Base64.getDecoder().decode(new String(in));
    }
}
