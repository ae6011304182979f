/*
 * Mutable holder for the two raw key strings read from configuration; a null field means that key
 * was not configured.
 */
package br.com.cymevia.privacy;

public class CryptoProperties {
    private String cryptoKey;
    private String searchKey;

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
