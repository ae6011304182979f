package br.com.cymevia.privacy;

/**
 * Identifica o algoritmo logico de criptografia usado por um secure field.
 */
public enum CryptoAlgorithm {
    /**
     * Only supported value, and the default of EncryptedField.cryptoAlgorithm.
     */
    AES_256_GCM
}
