package br.com.cymevia.privacy;

import jakarta.persistence.PrePersist;
import jakarta.persistence.PreUpdate;

import java.lang.reflect.Field;
import java.util.Objects;

/**
 * Listener JPA para sincronizar automaticamente campos auxiliares de busca.
 *
 * Ele usa JPA/Hibernate e reflection.
 *
 * Segurança:
 * - PrePersist e PreUpdate garantem que o campo auxiliar seja persistido junto com a entity.
 * - O valor original nunca é persistido automaticamente no campo auxiliar.
 *
 * Uso:
 * <pre>{@code
 * @EntityListeners(CymeViaSecureFieldListener.class)
 * @Entity
 * public class Pessoa {
 *
 *     @CymeViaSecureField
 *     private String cpf;
 *
 *     private String cpfHash;
 * }
 * }</pre>
 *
 * Você também pode associar o listener via `META-INF/orm.xml`.
 */
public class CymeViaSecureFieldListener {

    private final CymeViaValueNormalizer normalizer;
    private final CymeViaSearchHashService hashService;

    /**
     * The services are captured at construction, so later provider changes do not reach this
     * listener. Construction fails if no search key is configured.
     */
    public CymeViaSecureFieldListener() {
        this(CymeViaCryptoProvider.getNormalizer(), CymeViaCryptoProvider.getSearchHashService());
    }

    CymeViaSecureFieldListener(CymeViaValueNormalizer normalizer, CymeViaSearchHashService hashService) {
        this.normalizer = normalizer;
        this.hashService = hashService;
    }

    @PrePersist
    @PreUpdate
    public void beforeSave(Object entity) {
        if (entity == null) {
            return;
        }

        for (Field field : ReflectionUtils.getAllFields(entity.getClass())) {
            CymeViaSecureField annotation = field.getAnnotation(CymeViaSecureField.class);
            if (annotation == null) {
                continue;
            }

            // Non-String values are hashed through String.valueOf. A null value clears the search
            // field instead of being hashed.
            String rawValue = readFieldAsString(field, entity);
            // Normalizes only when normalize is true, while CymeViaSecureSearch.hashForSearch
            // always normalizes. So query hashes match stored ones only for fields that normalize.
            String hashedValue = rawValue == null
                    ? null
                    : hashService.hash(annotation.normalize() ? normalizer.normalize(rawValue) : rawValue);

            // A missing search field fails the whole save with IllegalStateException.
            String targetFieldName = resolveSearchFieldName(field, annotation);
            Field targetField = ReflectionUtils.findField(entity.getClass(), targetFieldName)
                    .orElseThrow(() -> new IllegalStateException(
                            "Campo auxiliar de busca nao encontrado: " + entity.getClass().getName() + "." + targetFieldName
                                    + " para o campo " + field.getName()
                    ));

            Object currentHashValue = ReflectionUtils.getFieldValue(targetField, entity);
            // The field is written only when the hash differs from its current value.
            if (!Objects.equals(currentHashValue, hashedValue)) {
                ReflectionUtils.setFieldValue(targetField, entity, hashedValue);
            }
        }
    }

    /**
     * An explicit name is trimmed. A blank name falls back to the field name plus "Hash", for
     * example cpf becomes cpfHash.
     */
    private String resolveSearchFieldName(Field field, CymeViaSecureField annotation) {
        if (annotation.searchField() != null && !annotation.searchField().isBlank()) {
            return annotation.searchField().trim();
        }
        return field.getName() + "Hash";
    }

    private String readFieldAsString(Field field, Object entity) {
        Object value = ReflectionUtils.getFieldValue(field, entity);
        if (value == null) {
            return null;
        }
        if (value instanceof String stringValue) {
            return stringValue;
        }
        return String.valueOf(value);
    }
}
