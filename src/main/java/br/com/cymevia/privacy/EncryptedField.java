package br.com.cymevia.privacy;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marca campos String sensiveis que devem ser armazenados criptografados.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface EncryptedField {

    /**
     * Nome do campo auxiliar que armazenara o hash pesquisavel.
     * Deixe vazio para desabilitar o indice de busca.
     */
    String searchField() default "";

    /**
     * Affects only the value that gets hashed for search. The stored field keeps the raw value.
     */
    SearchNormalization normalize() default SearchNormalization.NONE;

    /**
     * Single-valued enums, so these defaults are the only options.
     */
    CryptoAlgorithm cryptoAlgorithm() default CryptoAlgorithm.AES_256_GCM;

    SearchAlgorithm searchAlgorithm() default SearchAlgorithm.HMAC_SHA256;
}
