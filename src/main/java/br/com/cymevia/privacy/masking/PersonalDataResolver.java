package br.com.cymevia.privacy.masking;

import com.fasterxml.jackson.databind.BeanDescription;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.introspect.AnnotatedMember;
import com.fasterxml.jackson.databind.introspect.AnnotatedMethod;
import com.fasterxml.jackson.databind.introspect.BeanPropertyDefinition;

import jakarta.enterprise.context.ApplicationScoped;

import java.time.temporal.Temporal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Resolve o modelo semântico {@link PersonalData} de um tipo em uma lista
 * estruturada de regras de mascaramento. Resultado é cacheado em memória por tipo.
 */
@ApplicationScoped
public class PersonalDataResolver {

    private final ObjectMapper mapper;

    /** Um campo a ser mascarado, caminho pontuado + estratégia + parâmetro. */
    public record ResolvedRule(String fieldPath, MaskingStrategy type, String maskWith) {
    }

    /**
     * Keyed by the class passed in, not the unwrapped one, so a proxy class gets its own entry.
     * Nothing here ever evicts entries.
     */
    private final Map<Class<?>, List<ResolvedRule>> cache = new ConcurrentHashMap<>();

    // Guard de profundidade: a detecção cíclica cobre ciclos, mas não grafos profundos demais.
    private static final int MAX_DEPTH = 5;

    public PersonalDataResolver(ObjectMapper mapper) {
        this.mapper = mapper;
    }

    /**
     * Resolves @PersonalData rules from a type. Simple-type fields are skipped; recursion is
     * protected against cycles and limited to MAX_DEPTH; resolved rules are cached per type.
     */
    public List<ResolvedRule> resolveRules(Class<?> rootType) {
        if (rootType == null) {
            return List.of();
        }
        // The recursion never touches cache, so computing inside computeIfAbsent does not re-enter
        // the map. The cached list is immutable, so callers cannot alter it.
        return cache.computeIfAbsent(rootType, t -> {
            List<ResolvedRule> out = new ArrayList<>();
            resolveRecursive(t, "", 0, new HashSet<>(), out);
            return List.copyOf(out);
        });
    }

    private void resolveRecursive(Class<?> type, String prefix, int depth,
                                  Set<Class<?>> stack, List<ResolvedRule> out) {
        if (type == null) {
            return;
        }
        // The root is depth 0, so properties of types down to depth 5 are listed and anything
        // deeper is ignored.
        if (depth > MAX_DEPTH) {
            return;
        }
        Class<?> raw = unwrapProxy(type);
        if (isSimpleType(raw)) {
            return;
        }
        // stack holds only the current path and is cleared in finally. The same type reached
        // through two sibling properties is therefore resolved under both paths.
        if (!stack.add(raw)) {
            // already on the current recursion path — cycle guard
            return;
        }
        try {
            // Resolve property metadata through Jackson's serialization introspection, so
            // annotations on fields and accessors are both visible.
            JavaType javaType = mapper.constructType(raw);
            BeanDescription beanDesc = mapper.getSerializationConfig().introspect(javaType);
            for (BeanPropertyDefinition prop : beanDesc.findProperties()) {
                String propName = prop.getName();
                AnnotatedMember primary = prop.getPrimaryMember();
                AnnotatedMember field = prop.getField();
                AnnotatedMethod getter = prop.getGetter();

                // Discover @PersonalData across the candidate members (field, getter, primary);
                // first match wins — accommodates beans (fields), records (accessors) and POJOs
                // (fields + getter).
                PersonalData ann = null;
                if (field != null) {
                    ann = field.getAnnotation(PersonalData.class);
                }
                if (ann == null && getter != null) {
                    ann = getter.getAnnotation(PersonalData.class);
                }
                if (ann == null && primary != null) {
                    ann = primary.getAnnotation(PersonalData.class);
                }
                String path = prefix.isBlank() ? propName : prefix + "." + propName;
                if (ann != null) {
                    // A declared marker ends the walk for this property.
                    out.add(new ResolvedRule(path, ann.type(), ann.maskWith()));
                    // Nothing under an annotated property is walked, so markers nested inside it
                    // are not collected.
                    continue;
                }
                // No declared marker — walk into complex target types so a @PersonalData
                // nested deeper in an object/collection is still found.
                AnnotatedMember member = primary != null ? primary : (getter != null ? getter : field);
                if (member == null) {
                    continue;
                }
                JavaType propType = member.getType();
                if (propType == null) {
                    continue;
                }
                Class<?> propRaw = unwrapProxy(propType.getRawClass());
                // This check must run before isSimpleType, because collection classes live in
                // java.util and would otherwise be skipped as leaves.
                if (isIterableType(propRaw)) {
                    // Collections recurse into the first type parameter, arrays into their
                    // component type, marking the path segment with the "[]" suffix.
                    JavaType elemType = propType.isArrayType() ? propType.getContentType()
                        : propType.containedTypeCount() > 0 ? propType.containedType(0) : null;
                    Class<?> elemRaw = elemType != null ? unwrapProxy(elemType.getRawClass()) : null;
                    if (elemRaw != null && !isSimpleType(elemRaw)) {
                        // Example: property "orders" gives prefix "orders[]", and a nested rule
                        // becomes "orders[].cpf", which applyAt walks element by element.
                        String arrPrefix = (prefix.isBlank() ? propName : prefix + "." + propName) + "[]";
                        resolveRecursive(elemRaw, arrPrefix, depth + 1, stack, out);
                    }
                    continue;
                }
                // Maps and any other java.* or jakarta.* type end here, so markers inside map
                // values are not found.
                if (isSimpleType(propRaw)) {
                    continue;
                }
                resolveRecursive(propRaw, path, depth + 1, stack, out);
            }
        } finally {
            stack.remove(raw);
        }
    }

    private boolean isIterableType(Class<?> c) {
        return Iterable.class.isAssignableFrom(c) || c.isArray();
    }

    private boolean isSimpleType(Class<?> c) {
        if (c.isPrimitive()) {
            return true;
        }
        if (String.class.equals(c)) {
            return true;
        }
        if (Number.class.isAssignableFrom(c)) {
            return true;
        }
        if (Boolean.class.equals(c) || Character.class.equals(c)) {
            return true;
        }
        if (Enum.class.isAssignableFrom(c)) {
            return true;
        }
        if (UUID.class.equals(c)) {
            return true;
        }
        if (Temporal.class.isAssignableFrom(c)) {
            return true;
        }
        if (Date.class.isAssignableFrom(c)) {
            return true;
        }
        Package p = c.getPackage();
        String pn = p != null ? p.getName() : "";
        // Catch-all: any JDK or Jakarta type counts as a leaf and is never walked into.
        return pn.startsWith("java.") || pn.startsWith("jakarta.");
    }

    /** Para classes de proxy/intercepção, devolve a superclasse real. */
    private Class<?> unwrapProxy(Class<?> c) {
        if (c == null) {
            return null;
        }
        String name = c.getName();
        // Name check for generated subclasses. A superclass of Object means there is nothing to
        // unwrap.
        if (name.contains("$$") || name.contains("$HibernateProxy$")) {
            Class<?> sup = c.getSuperclass();
            if (sup != null && !Object.class.equals(sup)) {
                return sup;
            }
        }
        return c;
    }
}
