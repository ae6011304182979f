package br.com.cymevia.privacy.masking;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marca um campo, record component ou accessor como dado pessoal &mdash; fonte de maior
 * prioridade na precedência de máscara: <em>sensibilidade declarada pelo desenvolvedor
 * acima de inferência</em>.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface PersonalData {

    // The resolver copies this into its rule unchanged. A @MaskRule override on the same path
    // replaces it.
    MaskingStrategy type() default MaskingStrategy.FULL;

    // FULL, FORMAT, PARTIAL and TEMPLATE read this value; for PARTIAL it must be a digit count.
    String maskWith() default "***";
}
