package br.com.cymevia.privacy;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marca um campo da entity como um campo protegido.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface CymeViaSecureField {

    /**
     * Nome do campo auxiliar persistido para buscas determinísticas.
     * Quando vazio, o CymeVia assume o padrão `{fieldName}Hash`.
     */
    String searchField() default "";

    /**
     * Define se o valor deve ser normalizado antes do hash de busca.
     */
    boolean normalize() default false;

    /**
     * The listener reads neither algorithm attribute. Hashing always uses the provider's
     * configured services.
     */
    CymeViaCryptoAlgorithm cryptoAlgorithm() default CymeViaCryptoAlgorithm.AES_256_GCM;

    CymeViaSearchAlgorithm searchAlgorithm() default CymeViaSearchAlgorithm.HMAC_SHA256;
}
