package br.com.cymevia.privacy;

/**
 * Contrato para normalizar o valor antes de gerar o hash de busca.
 * Apenas o rawValue e usado para criptografar; a normalizacao afeta somente o hash.
 */
public interface ValueNormalizer {

    /**
     * Used only by SearchNormalization.CANONICAL. CryptoProvider never holds a null normalizer.
     */
    String normalize(String value);
}
