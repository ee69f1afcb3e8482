package ru.galrenex.kml;

/**
 * Base64 text of binary data
 */
public class Base64 {

    public static String encodeBytes(byte[] source) {
        return java.util.Base64.getEncoder().encodeToString(source);
    }
}
