package br.com.cymevia.privacy.masking;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import jakarta.enterprise.context.ApplicationScoped;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Sanitiza um payload derivando regras de mascaramento do {@link PersonalData} do payload,
 * de um tipo de modelo opcional e de overrides explícitos.
 *
 * <p>As regras resolvidas (mescladas em {@link #merge3}) são aplicadas diretamente sobre a
 * árvore Jackson obtida via {@code mapper.valueToTree}.
 */
@ApplicationScoped
public class PersonalDataSanitizer {

    private final ObjectMapper mapper;
    private final PersonalDataResolver resolver;

    public PersonalDataSanitizer(ObjectMapper mapper, PersonalDataResolver resolver) {
        this.mapper = mapper;
        this.resolver = resolver;
    }

    /**
     * Mascara uma cópia da árvore do payload e retorna seu JSON.
     *
     * @param value payload to sanitize
     * @param segregatedModelType optional model type whose @PersonalData rules also apply to
     *        the payload; may be {@code null}
     * @param overrideRules optional overrides (highest precedence), may be {@code null}
     */
    public String sanitizeToJson(Object value, Class<?> segregatedModelType, MaskRule[] overrideRules) {
        if (value == null) {
            return null;
        }
        try {
            return mapper.writeValueAsString(maskToTree(value, segregatedModelType, overrideRules));
        } catch (Exception e) {
            // Any failure in tree building, masking or writing returns this fixed JSON string
            // literal, so the unmasked payload is not written on error.
            return "\"<personal-data-sanitization-failed>\"";
        }
    }

    /** {@link #sanitizeToJson(Object, Class, MaskRule[])} sem tipo de modelo. */
    public String sanitizeToJson(Object value, MaskRule[] overrideRules) {
        return sanitizeToJson(value, null, overrideRules);
    }

    /**
     * Masks and reconverts the masked tree to {@code type}. Fails when a masked field is not a
     * String; {@link #sanitizeToJson} avoids that.
     */
    public <T> T sanitize(T value, Class<T> type, MaskRule[] overrideRules) {
        if (value == null) {
            return null;
        }
        // No model type is passed, so only payload annotations and overrides apply here.
        JsonNode masked = maskToTree(value, null, overrideRules);
        try {
            return mapper.treeToValue(masked, type);
        } catch (Exception e) {
            throw new IllegalStateException(
                "Falha ao reconverter objeto sanitizado para " + type.getName()
                    + " — provavelmente há @PersonalData/@MaskRule em campo não-String; "
                    + "use sanitizeToJson.", e);
        }
    }

    /** Ver {@link #sanitize(Object, Class, MaskRule[])}. */
    public <T> T sanitize(T value, Class<T> type) {
        return sanitize(value, type, null);
    }

    private JsonNode maskToTree(Object value, Class<?> segregatedModelType, MaskRule[] overrideRules) {
        // Masking mutates this tree, not the value object itself.
        JsonNode root = mapper.valueToTree(value);
        // Uses the runtime class, so annotations on a subclass of the declared type apply.
        List<PersonalDataResolver.ResolvedRule> payloadRules = resolver.resolveRules(value.getClass());
        List<PersonalDataResolver.ResolvedRule> modelRules =
            segregatedModelType != null ? resolver.resolveRules(segregatedModelType) : List.of();
        List<PersonalDataResolver.ResolvedRule> merged = merge3(payloadRules, modelRules, overrideRules);
        for (PersonalDataResolver.ResolvedRule rule : merged) {
            applyRule(root, rule);
        }
        return root;
    }

    /**
     * Merge por caminho em três fontes; em colisões de mesmo caminho vence a última:
     * override &gt; payload &gt; model. Um {@code MaskRule} com {@code remove} vira a
     * estratégia {@link MaskingStrategy#REMOVE}.
     */
    private List<PersonalDataResolver.ResolvedRule> merge3(
        List<PersonalDataResolver.ResolvedRule> payloadRules,
        List<PersonalDataResolver.ResolvedRule> modelRules,
        MaskRule[] overrideRules
    ) {
        // LinkedHashMap keeps the position of the first insertion. An override of an existing path
        // replaces the rule but not its place in the order.
        Map<String, PersonalDataResolver.ResolvedRule> byPath = new LinkedHashMap<>();
        if (modelRules != null) {
            for (PersonalDataResolver.ResolvedRule r : modelRules) {
                byPath.put(r.fieldPath(), r);
            }
        }
        if (payloadRules != null) {
            for (PersonalDataResolver.ResolvedRule r : payloadRules) {
                byPath.put(r.fieldPath(), r);
            }
        }
        if (overrideRules != null) {
            for (MaskRule r : overrideRules) {
                // Overrides without a usable field path are dropped silently.
                if (r == null || r.field() == null || r.field().isBlank()) {
                    continue;
                }
                // remove takes precedence over type.
                MaskingStrategy strategy = r.remove() ? MaskingStrategy.REMOVE : r.type();
                byPath.put(r.field(), new PersonalDataResolver.ResolvedRule(r.field(), strategy, r.maskWith()));
            }
        }
        return List.copyOf(byPath.values());
    }

    private void applyRule(JsonNode root, PersonalDataResolver.ResolvedRule rule) {
        if (root == null || rule == null) {
            return;
        }
        String path = rule.fieldPath();
        if (path == null || path.isBlank()) {
            return;
        }
        // Example: "a.b[].c" splits into "a", "b[]", "c".
        String[] parts = path.split("\\.");
        applyAt(root, parts, 0, rule);
    }

    private void applyAt(JsonNode node, String[] parts, int idx, PersonalDataResolver.ResolvedRule rule) {
        if (node == null || idx >= parts.length) {
            return;
        }
        String seg = parts[idx];
        boolean isArray = seg.endsWith("[]");
        String name = isArray ? seg.substring(0, seg.length() - 2) : seg;
        JsonNode next = node.get(name);
        if (next == null) {
            return;
        }
        if (isArray) {
            // A path marked "[]" over a non-array node is skipped without error.
            if (!next.isArray()) {
                return;
            }
            // If "[]" is the last segment, idx + 1 equals parts.length and nothing is masked. An
            // override like "tags[]" therefore has no effect.
            for (JsonNode item : next) {
                applyAt(item, parts, idx + 1, rule);
            }
            return;
        }
        // Here node is the parent object and name is the leaf key to rewrite.
        if (idx == parts.length - 1) {
            // leaf: only an object parent can be mutated in place; otherwise skip.
            if (!(node instanceof ObjectNode obj)) {
                return;
            }
            JsonNode leafNode = obj.get(name);
            if (leafNode == null) {
                return;
            }
            MaskingStrategy strategy = rule.type();
            if (strategy.isRemoval()) {
                obj.remove(name);
                return;
            }
            // Non-text leaves are rewritten as strings. For example, the number 123 under PARTIAL
            // "2" becomes "*23". That type change is what can make sanitize's treeToValue fail.
            String raw = leafNode.isNull() ? null : leafNode.asText();
            String masked = strategy.maskValue(raw, rule.maskWith());
            // A null result, such as PARTIAL on a JSON null, keeps the field as an explicit null.
            if (masked == null) {
                obj.putNull(name);
            } else {
                obj.put(name, masked);
            }
            return;
        }
        applyAt(next, parts, idx + 1, rule);
    }
}
