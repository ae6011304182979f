package br.com.cymevia.privacy;

/**
 * Helper para gerar o hash de busca de um valor sensível.
 *
 * Exemplo:
 * <pre>{@code
 * CymeViaSecureSearch search = CymeViaCryptoProvider.getSecureSearch();
 * String cpfHash = search.hashForSearch(cpf);
 * }</pre>
 */
public class CymeViaSecureSearch {

    private final CymeViaValueNormalizer normalizer;
    private final CymeViaSearchHashService hashService;

    public CymeViaSecureSearch() {
        this(CymeViaCryptoProvider.getNormalizer(), CymeViaCryptoProvider.getSearchHashService());
    }

    public CymeViaSecureSearch(CymeViaValueNormalizer normalizer, CymeViaSearchHashService hashService) {
        this.normalizer = normalizer;
        this.hashService = hashService;
    }

    /**
     * Always normalizes first, so it matches listener-stored hashes only for fields declared with
     * normalize = true. Null input is left to the normalizer.
     */
    public String hashForSearch(String rawValue) {
        String normalized = normalizer.normalize(rawValue);
        return hashService.hash(normalized);
    }
}
