package de.galrivio.sopas.utils;

/**
 * Base64 text for byte arrays (standard alphabet, with padding).
 */
public final class Base64 {

    private Base64() {
    }

    public static String byteArrayToBase64(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }

    public static byte[] base64ToByteArray(String text) {
        return java.util.Base64.getDecoder().decode(text);
    }
}
