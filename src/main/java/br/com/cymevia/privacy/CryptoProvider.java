/*
 * Static registry of the secure-field services: the crypto service, the search-hash service, the
 * value normalizer and the encryption on/off switch. Services can be installed up front through
 * the configure methods; otherwise each getter builds its service on first call from a required
 * MicroProfile Config key. The encryption flag comes from configuration unless a test override is
 * set. All state is held in volatile static fields, so every caller in the JVM shares the same
 * instances until the test reset clears them.
 */
package br.com.cymevia.privacy;

import java.util.Optional;

import org.eclipse.microprofile.config.Config;
import org.eclipse.microprofile.config.ConfigProvider;

/**
 * Ponto central de acesso aos servicos de secure fields.
 * Por padrao, as chaves sao lidas no primeiro uso via MicroProfile Config.
 */
public final class CryptoProvider {

    public static final String ENCRYPTION_ENABLED_PROPERTY = "cymevia.privacy.encryption.enabled";
    public static final String CRYPTO_KEY_PROPERTY = "cymevia.privacy.crypto.key";
    public static final String SEARCH_KEY_PROPERTY = "cymevia.privacy.search.key";

    /**
     * A null value means "not resolved yet"; the getters then build the service from configuration
     * under a lock.
     */
    private static volatile CryptoService cryptoService;
    private static volatile SearchHashService searchHashService;
    /**
     * Never null: it starts with a default, configureNormalizer replaces null with a default, and
     * resetForTests restores one.
     */
    private static volatile ValueNormalizer normalizer = new DefaultValueNormalizer();
    /**
     * Three-state flag: null defers to configuration, while true or false wins over any configured
     * value.
     */
    private static volatile Boolean encryptionEnabledOverride;

    private CryptoProvider() {
    }

    public static boolean isEncryptionEnabled() {
        Boolean override = encryptionEnabledOverride;
        if (override != null) {
            return override;
        }
        // A missing property yields false, and an IllegalStateException from ConfigProvider, when
        // no configuration can be obtained, also yields false, so encryption is off unless it is
        // explicitly enabled.
        try {
            return ConfigProvider.getConfig()
                    .getOptionalValue(ENCRYPTION_ENABLED_PROPERTY, Boolean.class)
                    .orElse(false);
        } catch (IllegalStateException exception) {
            return false;
        }
    }

    // Valores criptografados carregam o prefixo de versao do payload
    public static boolean looksEncrypted(String value) {
        return value != null && value.startsWith("v1:");
    }

    /**
     * Stores the service exactly as given; passing null makes the next getCryptoService call build
     * one from configuration again.
     */
    public static void configure(CryptoService cryptoService) {
        CryptoProvider.cryptoService = cryptoService;
    }

    public static void configureSearchHashService(SearchHashService searchHashService) {
        CryptoProvider.searchHashService = searchHashService;
    }

    public static void configureNormalizer(ValueNormalizer normalizer) {
        CryptoProvider.normalizer = normalizer == null ? new DefaultValueNormalizer() : normalizer;
    }

    /**
     * Double-checked locking: this unlocked read of the volatile field is the fast path once a
     * service exists.
     */
    public static CryptoService getCryptoService() {
        CryptoService current = cryptoService;
        if (current != null) {
            return current;
        }

        // The null check is repeated under the class lock, so threads that race past the fast path
        // build only one instance. If the key is missing, getRequiredConfig throws, the field
        // stays null, and the next call tries again.
        synchronized (CryptoProvider.class) {
            if (cryptoService == null) {
                cryptoService = new AesGcmCryptoService(getRequiredConfig(CRYPTO_KEY_PROPERTY));
            }
            return cryptoService;
        }
    }

    public static SearchHashService getSearchHashService() {
        SearchHashService current = searchHashService;
        if (current != null) {
            return current;
        }

        // Same locking scheme as getCryptoService, keyed on the search-key property.
        synchronized (CryptoProvider.class) {
            if (searchHashService == null) {
                searchHashService = new HmacSha256SearchHashService(getRequiredConfig(SEARCH_KEY_PROPERTY));
            }
            return searchHashService;
        }
    }

    public static ValueNormalizer getNormalizer() {
        return normalizer;
    }

    /**
     * Builds a new helper on every call, resolving the hash service first, so this throws if no
     * search key is installed or configured.
     */
    public static EncryptedFieldSearch getSecureSearch() {
        return new EncryptedFieldSearch(getNormalizer(), getSearchHashService());
    }

    /**
     * The override stays in force until resetForTests clears it back to null.
     */
    public static void setEncryptionEnabledForTests(boolean enabled) {
        encryptionEnabledOverride = enabled;
    }

    public static void resetForTests() {
        cryptoService = null;
        searchHashService = null;
        normalizer = new DefaultValueNormalizer();
        encryptionEnabledOverride = null;
    }

    public static Optional<CryptoProperties> loadConfiguredProperties() {
        try {
            Config config = ConfigProvider.getConfig();
            Optional<String> cryptoKey = config.getOptionalValue(CRYPTO_KEY_PROPERTY, String.class);
            Optional<String> searchKey = config.getOptionalValue(SEARCH_KEY_PROPERTY, String.class);
            // Returns empty only when both keys are absent. If just one is present, the result
            // carries null for the other key, and blank strings pass through unchanged for the
            // caller to filter.
            if (cryptoKey.isEmpty() && searchKey.isEmpty()) {
                return Optional.empty();
            }

            CryptoProperties properties = new CryptoProperties();
            properties.setCryptoKey(cryptoKey.orElse(null));
            properties.setSearchKey(searchKey.orElse(null));
            return Optional.of(properties);
        } catch (IllegalStateException exception) {
            return Optional.empty();
        }
    }

    private static String getRequiredConfig(String propertyName) {
        // The orElseThrow below raises an IllegalStateException inside this try, so it is caught
        // by the handler that follows.
        try {
            return ConfigProvider.getConfig()
                    .getOptionalValue(propertyName, String.class)
                    .filter(value -> !value.isBlank())
                    .orElseThrow(() -> new IllegalStateException(
                            "Propriedade obrigatoria ausente para secure fields: " + propertyName));
        } catch (IllegalStateException exception) {
            // A message naming the property marks the "missing or blank" error built above, which
            // is rethrown unchanged. Any other IllegalStateException, such as an unavailable
            // configuration, is wrapped with the property name.
            if (exception.getMessage() != null && exception.getMessage().contains(propertyName)) {
                throw exception;
            }
            throw new IllegalStateException(
                    "Nao foi possivel carregar a configuracao de secure fields: " + propertyName,
                    exception);
        }
    }
}
