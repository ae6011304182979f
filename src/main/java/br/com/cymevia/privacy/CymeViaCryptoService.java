package br.com.cymevia.privacy;

public interface CymeViaCryptoService {

    String encrypt(String plainText);

    /**
     * @param cipherText valor no formato público produzido por {@link #encrypt(String)}
     * @return texto claro
     */
    String decrypt(String cipherText);

    boolean isEncrypted(String value);
}
