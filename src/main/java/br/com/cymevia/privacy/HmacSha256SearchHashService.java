/*
 * Computes an HMAC-SHA256 digest of a string's UTF-8 bytes, keyed with the search key. It returns
 * 64 lowercase hex characters and returns null for null. The same key and value always give the
 * same output, which lets stored hashes be compared by equality.
 */
package br.com.cymevia.privacy;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.HexFormat;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Hash de busca deterministico: HMAC-SHA256 em hexadecimal minusculo.
 */
public class HmacSha256SearchHashService implements SearchHashService, CymeViaSearchHashService {

    private static final String ALGORITHM = "HmacSHA256";

    private final SecretKeySpec key;

    public HmacSha256SearchHashService(String secretKey) {
        // The whole decoded key is used. The tests expect a key shorter than 32 bytes to fail with
        // a message naming the search key property.
        this.key = new SecretKeySpec(KeyDecoder.decode(secretKey, 32, CryptoProvider.SEARCH_KEY_PROPERTY), ALGORITHM);
    }

    @Override
    public String hash(String value) {
        if (value == null) {
            return null;
        }
        try {
            // A Mac is created per call because Mac instances are not thread-safe.
            Mac mac = Mac.getInstance(ALGORITHM);
            mac.init(key);
            return HexFormat.of().formatHex(mac.doFinal(value.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException exception) {
            throw new IllegalStateException("Falha ao gerar hash de busca", exception);
        }
    }
}
