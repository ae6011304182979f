package br.com.cymevia.privacy;

/**
 * Contrato basico para criptografia reversivel de campos sensiveis.
 */
public interface CryptoService {

    String encrypt(String plainText);

    String decrypt(String cipherText);

    /**
     * The converter uses this to avoid encrypting an already encrypted value again.
     */
    boolean isEncrypted(String value);
}
