package br.com.cymevia.privacy;

import java.util.Map;

import io.smallrye.config.PropertiesConfigSource;
import org.eclipse.microprofile.config.spi.ConfigProviderResolver;

/**
 * MicroProfile Config for the tests, holding only the properties that a test gives.
 */
final class TestConfig {

    static final String KEY = "MDEyMzQ1Njc4OWFiY2RlZjAxMjM0NTY3ODlhYmNkZWY=";
    static final String OTHER_KEY = "base64:ZmVkY2JhOTg3NjU0MzIxMGZlZGNiYTk4NzY1NDMyMTA=";

    private TestConfig() {
    }

    /**
     * Replaces the config and resets both providers.
     */
    static void use(Map<String, String> properties) {
        register(properties);
        CryptoProvider.resetForTests();
        CymeViaCryptoProvider.resetForTests();
    }

    /**
     * Replaces the config only, so services already installed in the providers stay.
     */
    static void register(Map<String, String> properties) {
        ConfigProviderResolver resolver = ConfigProviderResolver.instance();
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        resolver.releaseConfig(resolver.getConfig(classLoader));
        resolver.registerConfig(resolver.getBuilder()
                .withSources(new PropertiesConfigSource(properties, "test", 500))
                .build(), classLoader);
    }

    static void useKeys(boolean encryptionEnabled) {
        use(Map.of(CryptoProvider.ENCRYPTION_ENABLED_PROPERTY, String.valueOf(encryptionEnabled),
                CryptoProvider.CRYPTO_KEY_PROPERTY, KEY,
                CryptoProvider.SEARCH_KEY_PROPERTY, OTHER_KEY));
    }
}
