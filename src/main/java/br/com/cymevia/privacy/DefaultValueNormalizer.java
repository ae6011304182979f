/*
 * Reduces text to a canonical form for search hashing, and null passes through unchanged. For
 * example, " José  da SILVA " becomes "jose da silva".
 */
package br.com.cymevia.privacy;

import java.text.Normalizer;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Forma canonica: sem acentos, sem espacos nas pontas, espacos internos unicos e minusculas.
 */
public class DefaultValueNormalizer implements ValueNormalizer, CymeViaValueNormalizer {

    private static final Pattern COMBINING_MARKS = Pattern.compile("\\p{M}+");
    private static final Pattern WHITESPACE = Pattern.compile("\\s+");

    @Override
    public String normalize(String value) {
        if (value == null) {
            return null;
        }
        // NFD splits "é" into "e" plus a combining accent, so removing the marks keeps the base
        // letter.
        String withoutAccents = COMBINING_MARKS.matcher(Normalizer.normalize(value, Normalizer.Form.NFD)).replaceAll("");
        // Locale.ROOT keeps lower-casing independent of the default locale.
        return WHITESPACE.matcher(withoutAccents.trim()).replaceAll(" ").toLowerCase(Locale.ROOT);
    }
}
