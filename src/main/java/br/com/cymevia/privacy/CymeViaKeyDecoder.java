/*
 * Turns a configured key string into raw key bytes. The string is trimmed, Base64-decoded with an
 * optional base64: prefix, and must yield at least minimumBytes; each failure raises
 * IllegalArgumentException naming propertyName.
 */
package br.com.cymevia.privacy;

import java.util.Base64;

final class CymeViaKeyDecoder {

    private CymeViaKeyDecoder() {
    }

    static byte[] decode(String secretKey, int minimumBytes, String propertyName) {
        if (secretKey == null || secretKey.isBlank()) {
            throw new IllegalArgumentException("Chave obrigatoria ausente: " + propertyName);
        }

        final byte[] decoded;
        try {
            String trimmed = secretKey.trim();
            // Both branches use the standard decoder; the prefix is only stripped, so the same key
            // gives the same bytes with or without it.
            if (trimmed.startsWith("base64:")) {
                decoded = Base64.getDecoder().decode(trimmed.substring("base64:".length()));
            } else {
                decoded = Base64.getDecoder().decode(trimmed);
            }
        } catch (IllegalArgumentException exception) {
            throw new IllegalArgumentException("Chave invalida para " + propertyName + ". Informe Base64 valido.", exception);
        }

        // Length is counted on decoded bytes, not characters: 44 Base64 characters decode to 32
        // bytes.
        if (decoded.length < minimumBytes) {
            throw new IllegalArgumentException(
                    "Chave invalida para " + propertyName + ". Sao necessarios pelo menos "
                            + minimumBytes + " bytes."
            );
        }

        return decoded;
    }
}
