/*
 * Checks the CymeVia provider, bootstrap and listener, which read the older property names
 * cymevia.crypto.key and cymevia.search.key. It also checks how the listener derives and fills the
 * hash fields.
 */
package br.com.cymevia.privacy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class CymeViaCryptoProviderTest {

    /**
     * name gives no searchField, yet the test expects nameHash to be filled.
     */
    static class Person {
        @CymeViaSecureField(normalize = true)
        String name;
        String nameHash;
        /**
         * The surrounding spaces must be trimmed, because documentIndex is expected to receive the
         * hash.
         */
        @CymeViaSecureField(searchField = " documentIndex ")
        String document;
        String documentIndex;
    }

    @AfterEach
    void reset() {
        CymeViaCryptoProvider.resetForTests();
    }

    @Test
    void bootstrapAndListenerUseTheOlderKeys() {
        TestConfig.use(Map.of("cymevia.crypto.key", TestConfig.KEY, "cymevia.search.key", TestConfig.OTHER_KEY));
        new CymeViaCryptoBootstrap();
        TestConfig.register(Map.of());
        Person person = new Person();
        person.name = " José  da SILVA ";
        person.document = " AB-12 ";

        new CymeViaSecureFieldListener().beforeSave(person);

        assertEquals("x", new AesGcmCryptoService(TestConfig.KEY)
                .decrypt(CymeViaCryptoProvider.getCryptoService().encrypt("x")));
        // With normalize set to true, the hash is taken over the canonical form "jose da silva".
        assertEquals(CymeViaCryptoProvider.getSecureSearch().hashForSearch("jose da silva"), person.nameHash);
        // Without normalization, the raw value is hashed, spaces included.
        assertEquals(new HmacSha256SearchHashService(TestConfig.OTHER_KEY).hash(" AB-12 "), person.documentIndex);
    }

    @Test
    void providerReadsTheOlderKeysOnFirstUse() {
        TestConfig.use(Map.of("cymevia.crypto.key", TestConfig.KEY));

        String encrypted = CymeViaCryptoProvider.getCryptoService().encrypt("x");

        assertEquals("x", new AesGcmCryptoService(TestConfig.KEY).decrypt(encrypted));
        // Only the crypto key is set. Building the listener must fail and name the missing search
        // key, so the listener needs the search service at construction.
        IllegalStateException error = assertThrows(IllegalStateException.class, CymeViaSecureFieldListener::new);
        assertTrue(error.getMessage().contains("cymevia.search.key"));
    }
}
