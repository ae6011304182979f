/*
 * Turns a configured key string into raw key bytes, accepting plain Base64 or Base64 prefixed with
 * "base64:". It rejects missing, undecodable or too-short keys with an IllegalArgumentException
 * that names the property.
 */
package br.com.cymevia.privacy;

import java.util.Base64;

final class KeyDecoder {

    private KeyDecoder() {
    }

    static byte[] decode(String secretKey, int minimumBytes, String propertyName) {
        if (secretKey == null || secretKey.isBlank()) {
            throw new IllegalArgumentException("Chave obrigatoria ausente: " + propertyName);
        }

        byte[] decoded;
        try {
            // Surrounding whitespace is trimmed before the prefix test, and the standard
            // (non-URL-safe) Base64 alphabet is used.
            String trimmed = secretKey.trim();
            decoded = trimmed.startsWith("base64:")
                    ? Base64.getDecoder().decode(trimmed.substring("base64:".length()))
                    : Base64.getDecoder().decode(trimmed);
        } catch (IllegalArgumentException exception) {
            throw new IllegalArgumentException(
                    "Chave invalida para " + propertyName + ". Informe Base64 valido.",
                    exception);
        }

        // The length is checked on the decoded bytes, not on the text. For example, 44 Base64
        // characters ending in one "=" decode to 32 bytes.
        if (decoded.length < minimumBytes) {
            throw new IllegalArgumentException(
                    "Chave invalida para " + propertyName + ". Sao necessarios pelo menos "
                            + minimumBytes + " bytes.");
        }

        return decoded;
    }
}
