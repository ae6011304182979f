/*
 * Checks that the JPA converter encrypts on write and decrypts on read. Both directions must stay
 * readable when encryption is switched off.
 */
package br.com.cymevia.privacy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class EncryptedFieldAttributeConverterTest {

    private final EncryptedFieldAttributeConverter converter = new EncryptedFieldAttributeConverter();

    @AfterEach
    void reset() {
        CryptoProvider.resetForTests();
    }

    @Test
    void encryptsOnWriteAndDecryptsOnRead() {
        TestConfig.useKeys(true);

        String column = converter.convertToDatabaseColumn("ana@example.com");

        assertTrue(column.startsWith("v1:"));
        assertEquals("ana@example.com", converter.convertToEntityAttribute(column));
        // A value that is already encrypted is written unchanged instead of being encrypted a
        // second time.
        assertEquals(column, converter.convertToDatabaseColumn(column));
        // Plain rows stored before encryption are returned as they are.
        assertEquals("plain", converter.convertToEntityAttribute("plain"));
    }

    @Test
    void disabledWritesPlainTextAndStillReadsEncryptedRows() {
        TestConfig.useKeys(true);
        String column = converter.convertToDatabaseColumn("ana@example.com");
        // useKeys(false) resets the providers, so the next calls see encryption disabled while the
        // keys stay set.
        TestConfig.useKeys(false);

        assertEquals("ana@example.com", converter.convertToDatabaseColumn("ana@example.com"));
        // Even with encryption off, rows encrypted earlier must still decrypt.
        assertEquals("ana@example.com", converter.convertToEntityAttribute(column));
    }
}
