/*
 * Computes the search hash for a query value by normalizing and then hashing it, matching how the
 * listener fills search fields.
 */
package br.com.cymevia.privacy;

/**
 * Helper para gerar o hash de busca de campos protegidos por @EncryptedField.
 */
public class EncryptedFieldSearch {

    private final ValueNormalizer normalizer;
    private final SearchHashService hashService;

    /**
     * Resolves both services at construction time, so this throws if no search key is available.
     */
    public EncryptedFieldSearch() {
        this(CryptoProvider.getNormalizer(), CryptoProvider.getSearchHashService());
    }

    public EncryptedFieldSearch(ValueNormalizer normalizer, SearchHashService hashService) {
        this.normalizer = normalizer;
        this.hashService = hashService;
    }

    /**
     * Defaults to CANONICAL, while the annotation defaults to NONE. To match a stored hash, pass
     * the same normalization that the field's annotation declares.
     */
    public String hashForSearch(String rawValue) {
        return hashForSearch(rawValue, SearchNormalization.CANONICAL);
    }

    public String hashForSearch(String rawValue, SearchNormalization normalization) {
        return hashService.hash(normalization.apply(rawValue, normalizer));
    }
}
