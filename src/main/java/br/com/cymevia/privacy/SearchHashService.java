package br.com.cymevia.privacy;

/**
 * Contrato para geracao do hash pesquisavel de campos sensiveis.
 */
public interface SearchHashService {

    /**
     * Must give equal output for equal input under one key, because search compares hashes for
     * equality.
     */
    String hash(String value);
}
