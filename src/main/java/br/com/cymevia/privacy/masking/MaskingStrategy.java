package br.com.cymevia.privacy.masking;

/**
 * Estratégias de mascaramento de dado pessoal ({@code @PersonalData} / {@code @MaskRule}).
 * Puro (sem Quarkus/Jackson): encapsula como um valor é mascarado.
 *
 * <ul>
 *   <li>{@code PARTIAL} → texto mascarado preservando os últimos N ({@code maskWith} = "2");</li>
 *   <li>{@code FORMAT} → {@code maskWith} É o novo valor (ex.: telefone &ndash;&gt;
 *       {@code "(**) ****-****"});</li>
 *   <li>{@code HASH} → SHA-256 hex do valor;</li>
 *   <li>{@code TEMPLATE} → aplica o template de {@code maskWith} sobre o valor;</li>
 *   <li>{@code FULL} → {@code maskWith} (padrão {@code "***"});</li>
 *   <li>{@code REMOVE} → remove o campo (decisão de serialização no caller — ver
 *       {@link #isRemoval()}).</li>
 * </ul>
 */
public enum MaskingStrategy {

    FULL {
        @Override
        public String maskValue(String value, String maskWith) {
            // A null or blank maskWith falls back to "***", so the result is never an empty or
            // blank mask.
            return notBlank(maskWith) ? maskWith : "***";
        }
    },
    FORMAT {
        @Override
        public String maskValue(String value, String maskWith) {
            return notBlank(maskWith) ? maskWith : "***";
        }
    },
    PARTIAL {
        @Override
        public String maskValue(String value, String maskWith) {
            if (value == null) {
                return null;
            }
            // A null or non-numeric maskWith keeps 2 characters.
            int keep = extractVisible(maskWith);
            int len = value.length();
            // Values no longer than keep come back unmasked; for example, "ab" with keep 2 stays
            // "ab".
            if (len <= keep) {
                return value;
            }
            // Example: "12345678" with maskWith "3" gives 5 stars plus "678", so "*****678".
            return "*".repeat(len - keep) + value.substring(len - keep);
        }
    },
    HASH {
        @Override
        public String maskValue(String value, String maskWith) {
            // maskWith is not read here; the output depends only on the value.
            return Sha256.hex(value);
        }
    },
    TEMPLATE {
        @Override
        public String maskValue(final String value, final String maskWith) {
            // A missing value or template gives the fixed "***", not an empty string.
            if (value == null || maskWith == null) {
                return "***";
            }
            return applyTemplate(value, maskWith);
        }
    },
    REMOVE {
        @Override
        public String maskValue(String value, String maskWith) {
            // mask() and applyAt check isRemoval() first and never reach this; only a direct call
            // gets this null.
            return null;
        }
    };

    /** Mask a field value. Returns null for {@link #REMOVE} (caller must drop the field). */
    public abstract String maskValue(String value, String maskWith);

    /** @return {@code true} quando esta estratégia remove o campo do payload. */
    public boolean isRemoval() {
        return this == REMOVE;
    }

    protected static boolean notBlank(String maskWith) {
        return maskWith != null && !maskWith.isBlank();
    }

    protected int extractVisible(String maskWith) {
        if (maskWith == null) {
            return 2;
        }
        try {
            return Integer.parseInt(maskWith);
        } catch (NumberFormatException e) {
            return 2;
        }
    }

    // Template literals: '#' keeps the positional char (blank when the value is shorter),
    // '*' and any other character are emitted as literals.
    protected static String applyTemplate(final String value, final String template) {
        // The output is exactly as long as the template, so value characters past its end are
        // dropped. Example: value "12345" with template "##-**" gives "12-**".
        final StringBuilder out = new StringBuilder();
        final int vLen = value.length();
        final int tLen = template.length();
        for (int i = 0; i < tLen; i++) {
            final char t = template.charAt(i);
            if (t == '#') {
                // Each '#' copies the value character at the same index. For example, "ab" with
                // "###" gives "ab " (trailing blank).
                out.append(i < vLen ? value.charAt(i) : ' ');
            } else if (t == '*') {
                out.append('*');
            } else {
                out.append(t);
            }
        }
        return out.toString();
    }
}
