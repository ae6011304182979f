package br.com.cymevia.privacy.masking;

/**
 * Mascaramento de dado pessoal por valor ({@link MaskingStrategy}) e helpers BR
 * (CPF/CNPJ/CEP). Puro (sem Quarkus).
 */
public final class PersonalDataMasker {

    private static final String FALLBACK = "***";

    private PersonalDataMasker() {
    }

    /** Mascara {@code value} conforme {@code strategy}/{@code maskWith}. {@code null} strategy =&gt; inalterado. */
    public static String mask(String value, MaskingStrategy strategy, String maskWith) {
        if (strategy == null) {
            return value;
        }
        // Returns null before maskValue runs, so REMOVE's own maskValue is bypassed here.
        if (strategy.isRemoval()) {
            return null;
        }
        return strategy.maskValue(value, maskWith);
    }

    /** 123.456.789-10 -&gt; ***.***.***-10 ; valor inválido -&gt; "***". */
    public static String cpf(String value) {
        String d = digits(value);
        if (d.length() != 11) {
            return FALLBACK;
        }
        // Keeps only the last two digits. "12345678910" becomes "*********10", then
        // "***.***.***-10".
        String m = "*".repeat(9) + d.substring(9);
        return m.substring(0, 3) + "." + m.substring(3, 6) + "." + m.substring(6, 9) + "-" + m.substring(9, 11);
    }

    /** 12.345.678/0001-90 -&gt; **.***.***&#47;****-90 ; valor inválido -&gt; "***". */
    public static String cnpj(String value) {
        String d = digits(value);
        if (d.length() != 14) {
            return FALLBACK;
        }
        String m = "*".repeat(12) + d.substring(12);
        return m.substring(0, 2) + "." + m.substring(2, 5) + "." + m.substring(5, 8)
            + "/" + m.substring(8, 12) + "-" + m.substring(12, 14);
    }

    /** 01310100 -&gt; 01310-*** ; valor inválido -&gt; "***". */
    public static String cep(String value) {
        // digits() strips every non-digit, so "01310-100" and "01310100" both give "01310-***".
        String d = digits(value);
        if (d.length() != 8) {
            return FALLBACK;
        }
        return d.substring(0, 5) + "-***";
    }

    private static String digits(String value) {
        // Null becomes "", which fails every length check and so yields FALLBACK.
        if (value == null) {
            return "";
        }
        return value.replaceAll("\\D", "");
    }
}
