package br.com.cymevia.privacy;

/**
 * Identifica o algoritmo logico usado para gerar o hash de busca.
 */
public enum SearchAlgorithm {
    /**
     * Only supported value, and the default of EncryptedField.searchAlgorithm.
     */
    HMAC_SHA256
}
