/*
 * Checks how CryptoProvider builds and caches its services. They are built from configuration on
 * first use, missing or blank keys produce errors naming each property, and CryptoBootstrap
 * installs services up front. After each test the provider is reset, so cached services do not
 * carry over.
 */
package br.com.cymevia.privacy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class CryptoProviderTest {

    @AfterEach
    void reset() {
        CryptoProvider.resetForTests();
    }

    @Test
    void buildsServicesFromConfigOnFirstUse() {
        TestConfig.useKeys(true);

        CryptoService cryptoService = CryptoProvider.getCryptoService();

        // The same instance is returned twice, so the service is cached after it is first built.
        assertSame(cryptoService, CryptoProvider.getCryptoService());
        // The crypto service must use KEY and the search service OTHER_KEY. OTHER_KEY is written
        // with a "base64:" prefix, so that form must also be accepted.
        assertEquals("x", new AesGcmCryptoService(TestConfig.KEY).decrypt(cryptoService.encrypt("x")));
        assertEquals(new HmacSha256SearchHashService(TestConfig.OTHER_KEY).hash("x"),
                CryptoProvider.getSearchHashService().hash("x"));
    }

    @Test
    void missingOrBlankKeyNamesTheProperty() {
        // The crypto key is blank and the search key is absent, and each getter must name its own
        // property.
        TestConfig.use(Map.of(CryptoProvider.CRYPTO_KEY_PROPERTY, " "));

        IllegalStateException crypto = assertThrows(IllegalStateException.class, CryptoProvider::getCryptoService);
        IllegalStateException search = assertThrows(IllegalStateException.class, CryptoProvider::getSecureSearch);

        assertTrue(crypto.getMessage().contains(CryptoProvider.CRYPTO_KEY_PROPERTY));
        assertTrue(search.getMessage().contains(CryptoProvider.SEARCH_KEY_PROPERTY));
    }

    @Test
    void bootstrapInstallsServicesFromConfig() {
        TestConfig.useKeys(true);
        new CryptoBootstrap();
        // After the bootstrap runs, the configuration is replaced with an empty one without a
        // reset. The services must still work, so the bootstrap has to have installed them
        // already.
        TestConfig.register(Map.of());

        assertEquals("x", new AesGcmCryptoService(TestConfig.KEY).decrypt(CryptoProvider.getCryptoService().encrypt("x")));
        assertEquals(new HmacSha256SearchHashService(TestConfig.OTHER_KEY).hash("x"),
                CryptoProvider.getSearchHashService().hash("x"));
    }
}
