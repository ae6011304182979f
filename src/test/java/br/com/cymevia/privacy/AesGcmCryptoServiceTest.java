/*
 * Checks the AES-GCM service end to end. It covers the round trip with a fresh IV, null handling,
 * each way decryption can fail, and key errors that name the configuration property.
 */
package br.com.cymevia.privacy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Base64;

import org.junit.jupiter.api.Test;

class AesGcmCryptoServiceTest {

    private final AesGcmCryptoService service = new AesGcmCryptoService(TestConfig.KEY);

    @Test
    void encryptsAndDecryptsWithFreshIv() {
        String first = service.encrypt("José da Silva");
        String second = service.encrypt("José da Silva");

        assertTrue(first.startsWith("v1:"));
        // The outputs differ only because each call draws a new random IV.
        assertNotEquals(first, second);
        assertTrue(service.isEncrypted(first));
        assertFalse(service.isEncrypted("José da Silva"));
        assertEquals("José da Silva", service.decrypt(first));
        assertEquals("José da Silva", service.decrypt(second));
        assertNull(service.encrypt(null));
        assertNull(service.decrypt(null));
    }

    @Test
    void rejectsWrongKeyAlteredPayloadAndPlainText() {
        String encrypted = service.encrypt("123.456.789-10");
        // substring(3) drops the "v1:" prefix before decoding.
        byte[] payload = Base64.getDecoder().decode(encrypted.substring(3));
        // Flipping the lowest bit of the last byte changes the GCM tag, so authentication fails on
        // decrypt.
        payload[payload.length - 1] ^= 1;
        String altered = "v1:" + Base64.getEncoder().encodeToString(payload);

        assertThrows(IllegalStateException.class, () -> new AesGcmCryptoService(TestConfig.OTHER_KEY).decrypt(encrypted));
        assertThrows(IllegalStateException.class, () -> service.decrypt(altered));
        // "v1:AAAA" decodes to 3 bytes, fewer than the 12-byte IV.
        assertThrows(IllegalStateException.class, () -> service.decrypt("v1:AAAA"));
        // Text without the prefix is rejected before decryption, which is why the exception type
        // differs here.
        assertThrows(IllegalArgumentException.class, () -> service.decrypt("123.456.789-10"));
    }

    @Test
    void keyErrorsNameTheProperty() {
        // 31 bytes is one byte short of the 32 required.
        String shortKey = Base64.getEncoder().encodeToString(new byte[31]);
        // null, blank, non-Base64 and short keys must all fail, and each message must name the
        // crypto key property.
        for (String key : new String[] {null, " ", "not base64!", shortKey}) {
            IllegalArgumentException error = assertThrows(IllegalArgumentException.class,
                    () -> new AesGcmCryptoService(key));
            assertTrue(error.getMessage().contains(CryptoProvider.CRYPTO_KEY_PROPERTY), error.getMessage());
        }
        // The HMAC service applies the same length rule, and its message names the search key
        // property instead.
        IllegalArgumentException error = assertThrows(IllegalArgumentException.class,
                () -> new HmacSha256SearchHashService(shortKey));
        assertTrue(error.getMessage().contains("pelo menos 32 bytes"));
        assertTrue(error.getMessage().contains(CryptoProvider.SEARCH_KEY_PROPERTY));
    }
}
