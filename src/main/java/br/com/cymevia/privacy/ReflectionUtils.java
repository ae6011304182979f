/*
 * Gives reflective access to instance fields across a class hierarchy. Field lookup by name scans
 * that list on every call. Read and write failures are rethrown as IllegalStateException naming
 * the field.
 */
package br.com.cymevia.privacy;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

final class ReflectionUtils {

    private ReflectionUtils() {
    }

    /**
     * Declared fields of the class and its superclasses, static and synthetic ones left out.
     */
    static List<Field> getAllFields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        // Subclass fields come before superclass fields, so findField returns the subclass field
        // when a name is shadowed.
        for (Class<?> current = type; current != null && current != Object.class; current = current.getSuperclass()) {
            for (Field field : current.getDeclaredFields()) {
                // Synthetic fields, such as an inner class's reference to its enclosing instance,
                // are not real data and are skipped.
                if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    /**
     * No caching is done, so each call walks the whole hierarchy again.
     */
    static Optional<Field> findField(Class<?> type, String name) {
        return getAllFields(type).stream()
                .filter(field -> field.getName().equals(name))
                .findFirst();
    }

    static Object getFieldValue(Field field, Object target) {
        try {
            // setAccessible opens private fields. A module-access refusal is a RuntimeException
            // and is wrapped below like the others.
            field.setAccessible(true);
            return field.get(target);
        } catch (IllegalAccessException | RuntimeException exception) {
            throw new IllegalStateException("Falha ao ler o campo " + field.getName(), exception);
        }
    }

    static void setFieldValue(Field field, Object target, Object value) {
        try {
            field.setAccessible(true);
            // A value of the wrong type makes set throw IllegalArgumentException, which is wrapped
            // with the field name.
            field.set(target, value);
        } catch (IllegalAccessException | RuntimeException exception) {
            throw new IllegalStateException("Falha ao gravar o campo " + field.getName(), exception);
        }
    }
}
