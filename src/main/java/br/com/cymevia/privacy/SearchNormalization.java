/*
 * Chooses how a value is rewritten before hashing, so that equivalent inputs produce the same
 * search hash.
 */
package br.com.cymevia.privacy;

import java.util.Locale;

public enum SearchNormalization {
    NONE,
    CANONICAL,
    EMAIL;

    public String apply(String value, ValueNormalizer canonicalNormalizer) {
        if (value == null) {
            return null;
        }
        return switch (this) {
            case NONE -> value;
            case CANONICAL -> canonicalNormalizer.normalize(value);
            case EMAIL -> value.trim().toLowerCase(Locale.ROOT);
        };
    }
}
