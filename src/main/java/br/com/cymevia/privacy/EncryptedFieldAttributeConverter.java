/*
 * JPA converter for String columns: on write it encrypts the value when a crypto service applies,
 * and on read it decrypts only values that carry the encrypted prefix, passing every other value
 * through unchanged.
 */
package br.com.cymevia.privacy;

import jakarta.persistence.AttributeConverter;
import jakarta.persistence.Converter;

/**
 * Converter JPA que criptografa campos String ao persistir, desde que a propriedade
 * global de criptografia esteja habilitada, e descriptografa ao ler valores criptografados.
 */
@Converter
public class EncryptedFieldAttributeConverter implements AttributeConverter<String, String> {

    /**
     * When set, this service is used for both directions and bypasses the global enable flag; the
     * public no-argument constructor leaves it null so CryptoProvider is used.
     */
    private final CryptoService injectedService;

    public EncryptedFieldAttributeConverter() {
        this.injectedService = null;
    }

    EncryptedFieldAttributeConverter(CryptoService cryptoService) {
        this.injectedService = cryptoService;
    }

    @Override
    public String convertToDatabaseColumn(String attribute) {
        if (attribute == null) {
            return null;
        }
        CryptoService service = resolveForWrite();
        if (service == null) {
            return attribute;
        }
        // Already-encrypted input is stored as is, so converting a value twice does not encrypt it
        // twice.
        return service.isEncrypted(attribute) ? attribute : service.encrypt(attribute);
    }

    @Override
    public String convertToEntityAttribute(String dbData) {
        if (dbData == null) {
            return null;
        }
        // Plain values, for example rows written while encryption was off, are returned unchanged.
        // Decryption does not depend on the enable flag.
        if (!CryptoProvider.looksEncrypted(dbData)) {
            return dbData;
        }
        CryptoService service = injectedService != null ? injectedService : CryptoProvider.getCryptoService();
        return service.decrypt(dbData);
    }

    private CryptoService resolveForWrite() {
        if (injectedService != null) {
            return injectedService;
        }
        // With encryption disabled, the value is written in plain text and no key is required.
        if (!CryptoProvider.isEncryptionEnabled()) {
            return null;
        }
        return CryptoProvider.getCryptoService();
    }
}
