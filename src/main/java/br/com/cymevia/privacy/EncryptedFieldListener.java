/*
 * JPA lifecycle callback that, before insert and update, writes a search hash into the helper
 * field named by each @EncryptedField annotation that sets searchField. It reads fields by
 * reflection, recursing into fields whose declared type is @Embeddable. It never encrypts the
 * annotated value; it only keeps the hash field in step with it.
 */
package br.com.cymevia.privacy;

import jakarta.persistence.Embeddable;
import jakarta.persistence.PrePersist;
import jakarta.persistence.PreUpdate;

import java.lang.reflect.Field;
import java.util.Objects;

public class EncryptedFieldListener {

    /**
     * The root entity is depth 0, so at most six levels (the entity plus five nested embeddables)
     * are visited.
     */
    private static final int MAX_DEPTH = 5;

    /**
     * When a hash service is injected, it is used even if encryption is disabled; the injected
     * normalizer is only needed for CANONICAL fields.
     */
    private final ValueNormalizer injectedNormalizer;
    private final SearchHashService injectedHashService;

    public EncryptedFieldListener() {
        this.injectedNormalizer = null;
        this.injectedHashService = null;
    }

    EncryptedFieldListener(ValueNormalizer normalizer, SearchHashService hashService) {
        this.injectedNormalizer = normalizer;
        this.injectedHashService = hashService;
    }

    @PrePersist
    @PreUpdate
    public void beforeSave(Object entity) {
        applyTo(entity, 0);
    }

    private void applyTo(Object target, int depth) {
        if (target == null || depth > MAX_DEPTH) {
            return;
        }

        for (Field field : ReflectionUtils.getAllFields(target.getClass())) {
            EncryptedField annotation = field.getAnnotation(EncryptedField.class);
            if (annotation != null) {
                applyEncryptedField(target, field, annotation);
                // An annotated field is never also walked as an embeddable, even if its type is
                // one.
                continue;
            }

            if (field.getType().isAnnotationPresent(Embeddable.class)) {
                Object nested = ReflectionUtils.getFieldValue(field, target);
                applyTo(nested, depth + 1);
            }
        }
    }

    private void applyEncryptedField(Object target, Field field, EncryptedField annotation) {
        // Without a searchField, there is nothing to maintain for this field.
        if (annotation.searchField() == null || annotation.searchField().isBlank()) {
            return;
        }

        SearchHashService hashService = injectedHashService;
        ValueNormalizer normalizer = injectedNormalizer;
        // Without an injected service, hashing follows the global flag: when encryption is off,
        // the search field is left untouched.
        if (hashService == null) {
            if (!CryptoProvider.isEncryptionEnabled()) {
                return;
            }
            hashService = CryptoProvider.getSearchHashService();
            normalizer = CryptoProvider.getNormalizer();
        }

        String rawValue = readFieldAsString(field, target);
        String hashedValue = rawValue == null
                ? null
                : hashService.hash(annotation.normalize().apply(rawValue, normalizer));

        // The helper field is looked up on the entity's own class, so it must sit on the same
        // object as the annotated field. A missing field throws even when the value is null.
        String targetFieldName = annotation.searchField().trim();
        Field targetField = ReflectionUtils.findField(target.getClass(), targetFieldName)
                .orElseThrow(() -> new IllegalStateException(
                        "Campo auxiliar de busca nao encontrado: "
                                + target.getClass().getName()
                                + "." + targetFieldName
                                + " para o campo " + field.getName()));

        Object currentHashValue = ReflectionUtils.getFieldValue(targetField, target);
        // The field is written only when the stored hash actually differs, so an unchanged value
        // leaves it untouched.
        if (!Objects.equals(currentHashValue, hashedValue)) {
            ReflectionUtils.setFieldValue(targetField, target, hashedValue);
        }
    }

    private String readFieldAsString(Field field, Object entity) {
        Object value = ReflectionUtils.getFieldValue(field, entity);
        if (value == null) {
            return null;
        }
        if (value instanceof String stringValue) {
            return stringValue;
        }
        // Non-String values are hashed through String.valueOf, so their toString form determines
        // the hash.
        return String.valueOf(value);
    }
}
