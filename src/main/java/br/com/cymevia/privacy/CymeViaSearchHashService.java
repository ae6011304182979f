package br.com.cymevia.privacy;

/**
 * Equal inputs must give equal outputs, or stored hashes never match queries.
 */
public interface CymeViaSearchHashService {

    /**
     * Gera um hash determinístico para indexação e consulta.
     *
     * @param normalizedValue valor a ser transformado em hash
     * @return hash do valor
     */
    String hash(String normalizedValue);
}
