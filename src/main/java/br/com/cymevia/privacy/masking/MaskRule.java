package br.com.cymevia.privacy.masking;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Override pontual de máscara para um campo, informado diretamente ao sanitizador.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface MaskRule {

    /** Nome de campo ou caminho pontuado (ex.: {@code "user.document"}). */
    String field();

    // Ignored when remove() is true, because the sanitizer then applies REMOVE instead of this
    // type.
    MaskingStrategy type() default MaskingStrategy.FULL;

    // PARTIAL reads this as the number of trailing characters to keep, not as mask text.
    String maskWith() default "***";

    /** Quando {@code true}, remove o campo do payload (em vez de mascarar). */
    boolean remove() default false;
}
