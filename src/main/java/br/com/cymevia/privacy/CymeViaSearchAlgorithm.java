package br.com.cymevia.privacy;

/**
 * Only value; also the default of CymeViaSecureField.searchAlgorithm.
 */
public enum CymeViaSearchAlgorithm {
    HMAC_SHA256
}
