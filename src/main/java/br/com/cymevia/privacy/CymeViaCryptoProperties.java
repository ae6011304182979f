/*
 * Mutable holder that loadConfiguredProperties fills with the two key strings and
 * CymeViaCryptoBootstrap reads; either field is null when its property is absent.
 */
package br.com.cymevia.privacy;

/**
 * Chaves lidas de {@code cymevia.crypto.key} e {@code cymevia.search.key}.
 */
public class CymeViaCryptoProperties {

    private String cryptoKey;
    private String searchKey;

    public CymeViaCryptoProperties() {
    }

    public String getCryptoKey() {
        return cryptoKey;
    }

    public void setCryptoKey(String cryptoKey) {
        this.cryptoKey = cryptoKey;
    }

    public String getSearchKey() {
        return searchKey;
    }

    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }
}
