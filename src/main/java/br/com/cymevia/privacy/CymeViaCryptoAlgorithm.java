package br.com.cymevia.privacy;

/**
 * Only value; also the default of CymeViaSecureField.cryptoAlgorithm.
 */
public enum CymeViaCryptoAlgorithm {
    AES_256_GCM
}
