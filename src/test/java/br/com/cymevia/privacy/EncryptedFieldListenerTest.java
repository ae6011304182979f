/*
 * Checks that the listener writes search hashes matching EncryptedFieldSearch, including into
 * embedded objects. It also checks that a null value clears its hash, a missing hash field fails
 * by name, and disabled encryption leaves the entity untouched.
 */
package br.com.cymevia.privacy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jakarta.persistence.Embeddable;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class EncryptedFieldListenerTest {

    /**
     * The listener must descend into this embedded object and fill its streetHash.
     */
    @Embeddable
    static class Address {
        @EncryptedField(searchField = "streetHash", normalize = SearchNormalization.CANONICAL)
        String street;
        String streetHash;
    }

    static class Customer {
        /**
         * No normalize is given, and the assertions below expect this default to hash like NONE.
         */
        @EncryptedField(searchField = "cpfHash")
        String cpf;
        String cpfHash;
        /**
         * The spaces around the name must be trimmed when the field is looked up.
         */
        @EncryptedField(searchField = " nameHash ", normalize = SearchNormalization.CANONICAL)
        String name;
        String nameHash;
        @EncryptedField(searchField = "emailHash", normalize = SearchNormalization.EMAIL)
        String email;
        String emailHash;
        Address address = new Address();
    }

    static class WithoutSearchField {
        @EncryptedField(searchField = "missingHash")
        String cpf = "123";
    }

    private final EncryptedFieldListener listener = new EncryptedFieldListener();

    @AfterEach
    void reset() {
        CryptoProvider.resetForTests();
    }

    @Test
    void storesHashesThatSecureSearchFinds() {
        TestConfig.useKeys(true);
        Customer customer = new Customer();
        customer.cpf = "123.456.789-10";
        customer.name = " José  da SILVA ";
        customer.email = " Ana@Example.COM ";
        customer.address.street = "Rua São João";

        listener.beforeSave(customer);

        EncryptedFieldSearch search = CryptoProvider.getSecureSearch();
        // 64 hex characters are the 32 bytes of an HMAC-SHA256 digest.
        assertTrue(customer.cpfHash.matches("[0-9a-f]{64}"));
        assertEquals(search.hashForSearch("123.456.789-10", SearchNormalization.NONE), customer.cpfHash);
        // Under NONE, punctuation matters, so the digits-only CPF must not match.
        assertNotEquals(search.hashForSearch("12345678910", SearchNormalization.NONE), customer.cpfHash);
        // The one-argument hashForSearch must agree with CANONICAL normalization.
        assertEquals(search.hashForSearch("jose da silva"), customer.nameHash);
        assertEquals(search.hashForSearch("ANA@example.com", SearchNormalization.EMAIL), customer.emailHash);
        assertEquals(search.hashForSearch("rua sao joao"), customer.address.streetHash);
    }

    @Test
    void nullClearsHashAndMissingSearchFieldFails() {
        TestConfig.useKeys(true);
        Customer customer = new Customer();
        // A stale hash must be cleared when its source field is null.
        customer.cpfHash = "stale";

        listener.beforeSave(customer);

        assertNull(customer.cpfHash);
        IllegalStateException error = assertThrows(IllegalStateException.class,
                () -> listener.beforeSave(new WithoutSearchField()));
        assertTrue(error.getMessage().contains("missingHash"));
    }

    @Test
    void leavesEntityAloneWhenEncryptionIsOff() {
        TestConfig.useKeys(false);
        Customer customer = new Customer();
        customer.cpf = "123.456.789-10";

        listener.beforeSave(customer);

        // With encryption disabled, no hash is computed.
        assertNull(customer.cpfHash);
    }
}
