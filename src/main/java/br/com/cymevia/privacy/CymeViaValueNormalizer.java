package br.com.cymevia.privacy;

/**
 * The listener calls this only for fields whose normalize flag is true.
 */
public interface CymeViaValueNormalizer {

    /**
     * Normaliza um valor antes de gerar o hash de busca.
     *
     * @param rawValue valor original
     * @return valor normalizado
     */
    String normalize(String rawValue);
}
