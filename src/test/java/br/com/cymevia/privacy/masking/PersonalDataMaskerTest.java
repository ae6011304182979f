/*
 * Pins the exact output of each masking strategy and of the fixed CPF, CNPJ and CEP masks,
 * including their fallback for null or malformed input.
 */
package br.com.cymevia.privacy.masking;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class PersonalDataMaskerTest {

    @Test
    void masksByStrategy() {
        // A null strategy returns the value unchanged.
        assertEquals("x", PersonalDataMasker.mask("x", null, "#"));
        assertEquals("#", PersonalDataMasker.mask("x", MaskingStrategy.FULL, "#"));
        // A blank maskWith falls back to "***".
        assertEquals("***", PersonalDataMasker.mask("x", MaskingStrategy.FULL, " "));
        assertEquals("(**) ****-****", PersonalDataMasker.mask("11 9999-0000", MaskingStrategy.FORMAT, "(**) ****-****"));
        // PARTIAL keeps the last N characters. For "12345678" with 3, five stars are followed by
        // "678".
        assertEquals("*****678", PersonalDataMasker.mask("12345678", MaskingStrategy.PARTIAL, "3"));
        // A non-numeric count falls back to keeping two characters.
        assertEquals("******78", PersonalDataMasker.mask("12345678", MaskingStrategy.PARTIAL, "x"));
        // A value no longer than the kept count stays unchanged.
        assertEquals("ab", PersonalDataMasker.mask("ab", MaskingStrategy.PARTIAL, "2"));
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad",
                PersonalDataMasker.mask("abc", MaskingStrategy.HASH, null));
        assertNull(PersonalDataMasker.mask(null, MaskingStrategy.HASH, null));
        // Each "#" is filled from the value in order and other template characters are copied, so
        // "12345" with "##-**" gives "12-**".
        assertEquals("12-**", PersonalDataMasker.mask("12345", MaskingStrategy.TEMPLATE, "##-**"));
        // Template positions beyond the value's length become spaces.
        assertEquals("ab ", PersonalDataMasker.mask("ab", MaskingStrategy.TEMPLATE, "###"));
        assertEquals("***", PersonalDataMasker.mask(null, MaskingStrategy.TEMPLATE, "##"));
        assertNull(PersonalDataMasker.mask("x", MaskingStrategy.REMOVE, "#"));
    }

    @Test
    void masksBrazilianDocuments() {
        // CPF and CNPJ keep only their last two digits, while CEP keeps its first five.
        assertEquals("***.***.***-10", PersonalDataMasker.cpf("123.456.789-10"));
        assertEquals("**.***.***/****-90", PersonalDataMasker.cnpj("12.345.678/0001-90"));
        assertEquals("01310-***", PersonalDataMasker.cep("01310-100"));
        // Malformed or null documents become "***".
        assertEquals("***", PersonalDataMasker.cpf("123.456.789"));
        assertEquals("***", PersonalDataMasker.cnpj(null));
        assertEquals("***", PersonalDataMasker.cep("0131010"));
    }
}
