/*
 * Checks how the sanitizer merges explicit rules, annotations on the payload and annotations on a
 * separate model class. It also checks that a getter failure during JSON output becomes a
 * placeholder string, and that sanitize returns a masked copy while leaving the input as it was.
 */
package br.com.cymevia.privacy.masking;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import com.fasterxml.jackson.databind.ObjectMapper;
import org.junit.jupiter.api.Test;

class PersonalDataSanitizerTest {

    /**
     * This container annotation carries the MaskRule array at runtime, so the test can read the
     * rules from a class.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @interface Overrides {
        MaskRule[] value();
    }

    /**
     * For phone, the override rule wins over the Model's FULL rule, and note is dropped from the
     * output because of remove.
     */
    @Overrides({
        @MaskRule(field = "phone", type = MaskingStrategy.FORMAT, maskWith = "(**) ****-****"),
        @MaskRule(field = "note", type = MaskingStrategy.FULL, remove = true)
    })
    static class Rules {
    }

    public static class Payload {
        @PersonalData(type = MaskingStrategy.PARTIAL, maskWith = "2")
        public String cpf = "12345678910";
        public String email = "ana@example.com";
        public String phone = "11 99999-0000";
        public String note = "ligar depois";
    }

    /**
     * For cpf, the Payload's PARTIAL rule wins over this FULL rule, while email takes its mask
     * from here.
     */
    public static class Model {
        @PersonalData
        public String cpf;
        @PersonalData(type = MaskingStrategy.FORMAT, maskWith = "a***@***")
        public String email;
        @PersonalData
        public String phone;
    }

    /**
     * An int cannot hold a masked string, so sanitize is expected to throw for this type.
     */
    public static class Age {
        @PersonalData
        public int years = 30;
    }

    /**
     * Its getter throws during serialization, and sanitizeToJson must answer with the placeholder
     * instead of throwing.
     */
    public static class Broken {
        public String getValue() {
            throw new IllegalStateException("falha");
        }
    }

    private final ObjectMapper mapper = new ObjectMapper();
    private final PersonalDataSanitizer sanitizer = new PersonalDataSanitizer(mapper, new PersonalDataResolver(mapper));

    @Test
    void sanitizeToJsonAppliesOverridePayloadAndModelRules() throws Exception {
        MaskRule[] overrides = Rules.class.getAnnotation(Overrides.class).value();

        String json = sanitizer.sanitizeToJson(new Payload(), Model.class, overrides);

        // The output is compared as trees, so key order does not matter.
        assertEquals(mapper.readTree("{\"cpf\":\"*********10\",\"email\":\"a***@***\",\"phone\":\"(**) ****-****\"}"),
                mapper.readTree(json));
        assertEquals("\"<personal-data-sanitization-failed>\"", sanitizer.sanitizeToJson(new Broken(), null));
    }

    @Test
    void sanitizeReturnsMaskedCopyOfTheType() {
        Payload payload = new Payload();

        Payload masked = sanitizer.sanitize(payload, Payload.class);

        assertEquals("*********10", masked.cpf);
        // email has no annotation on Payload and Model.class is not passed here, so it stays
        // unmasked.
        assertEquals("ana@example.com", masked.email);
        // The original object keeps its clear value.
        assertEquals("12345678910", payload.cpf);
        assertThrows(IllegalStateException.class, () -> sanitizer.sanitize(new Age(), Age.class));
    }
}
