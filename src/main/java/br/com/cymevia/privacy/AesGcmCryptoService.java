/*
 * Encrypts and decrypts strings with one 256-bit AES key and a single shared SecureRandom. Every
 * encrypt draws a new IV, so equal inputs give different outputs. Decrypt reads the IV back from
 * the front of the decoded payload. Decrypt reports a failure in a payload that should decrypt as
 * IllegalStateException, while a value missing the prefix is rejected with
 * IllegalArgumentException.
 */
package br.com.cymevia.privacy;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-256-GCM. Formato do valor cifrado: "v1:" + Base64(IV de 12 bytes + texto cifrado com tag).
 */
public class AesGcmCryptoService implements CryptoService, CymeViaCryptoService {

    private static final String PREFIX = "v1:";
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    /**
     * Only the first 32 decoded key bytes are used, because the SecretKeySpec takes offset 0 and
     * this length.
     */
    private static final int KEY_BYTES = 32;
    private static final int IV_BYTES = 12;
    /**
     * A 128-bit tag adds 16 bytes. For example, "x" gives 1+16 cipher bytes plus the 12-byte IV,
     * which is 29 bytes, 40 Base64 characters and 43 characters including "v1:".
     */
    private static final int TAG_BITS = 128;

    private final SecretKeySpec key;
    private final SecureRandom random = new SecureRandom();

    public AesGcmCryptoService(String secretKey) {
        byte[] decoded = KeyDecoder.decode(secretKey, KEY_BYTES, CryptoProvider.CRYPTO_KEY_PROPERTY);
        this.key = new SecretKeySpec(decoded, 0, KEY_BYTES, "AES");
    }

    @Override
    public String encrypt(String plainText) {
        if (plainText == null) {
            return null;
        }
        byte[] iv = new byte[IV_BYTES];
        // GCM must never repeat an IV under the same key, which is why a fresh random IV is drawn
        // on each call.
        random.nextBytes(iv);
        try {
            // A Cipher is created per call because Cipher instances are not thread-safe, while the
            // key and the SecureRandom are shared.
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, iv));
            byte[] cipherText = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
            byte[] payload = ByteBuffer.allocate(IV_BYTES + cipherText.length).put(iv).put(cipherText).array();
            return PREFIX + Base64.getEncoder().encodeToString(payload);
        } catch (GeneralSecurityException exception) {
            throw new IllegalStateException("Falha ao criptografar valor", exception);
        }
    }

    @Override
    public String decrypt(String cipherText) {
        if (cipherText == null) {
            return null;
        }
        // This check runs outside the try, so plain text fails with IllegalArgumentException
        // instead of the IllegalStateException thrown below.
        if (!isEncrypted(cipherText)) {
            throw new IllegalArgumentException("Valor nao esta no formato criptografado " + PREFIX);
        }
        try {
            byte[] payload = Base64.getDecoder().decode(cipherText.substring(PREFIX.length()));
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // The IV is read from payload bytes 0 to 11. A payload shorter than that, such as
            // "v1:AAAA" which decodes to 3 bytes, fails here.
            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, payload, 0, IV_BYTES));
            byte[] plainText = cipher.doFinal(payload, IV_BYTES, payload.length - IV_BYTES);
            return new String(plainText, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException exception) {
            // A wrong key, an altered payload or broken Base64 all end here.
            throw new IllegalStateException("Falha ao descriptografar valor", exception);
        }
    }

    @Override
    public boolean isEncrypted(String value) {
        return CryptoProvider.looksEncrypted(value);
    }
}
