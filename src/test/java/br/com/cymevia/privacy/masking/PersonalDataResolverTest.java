/*
 * Checks that rule resolution walks fields, annotated getters, nested types, lists, arrays and
 * self-references. It must yield exactly one rule per annotated path: nested properties are joined
 * with dots, and collection elements are written as "[]".
 */
package br.com.cymevia.privacy.masking;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Set;

import com.fasterxml.jackson.databind.ObjectMapper;
import org.junit.jupiter.api.Test;

class PersonalDataResolverTest {

    public static class Address {
        @PersonalData(type = MaskingStrategy.TEMPLATE, maskWith = "#####-***")
        public String zip;
        public String city;
    }

    public static class Order {
        @PersonalData(type = MaskingStrategy.PARTIAL, maskWith = "2")
        public String cpf;
        public String item;
    }

    public static class Customer {
        /**
         * A bare annotation is expected to resolve to FULL with "***".
         */
        @PersonalData
        public String name;
        public Address address;
        public List<Order> orders;
        public Order[] archived;
        /**
         * A self-reference must produce no referrer.* rules, and the size check below shows no
         * duplicates either.
         */
        public Customer referrer;
        private String email;

        /**
         * The getter's annotation is found through its property name "email", even though the
         * field is private.
         */
        @PersonalData(type = MaskingStrategy.HASH)
        public String getEmail() {
            return email;
        }
    }

    @Test
    void resolvesFieldsGettersNestedTypesAndCollections() {
        List<PersonalDataResolver.ResolvedRule> rules = new PersonalDataResolver(new ObjectMapper())
                .resolveRules(Customer.class);

        assertEquals(Set.of(
                new PersonalDataResolver.ResolvedRule("name", MaskingStrategy.FULL, "***"),
                new PersonalDataResolver.ResolvedRule("email", MaskingStrategy.HASH, "***"),
                new PersonalDataResolver.ResolvedRule("address.zip", MaskingStrategy.TEMPLATE, "#####-***"),
                new PersonalDataResolver.ResolvedRule("orders[].cpf", MaskingStrategy.PARTIAL, "2"),
                new PersonalDataResolver.ResolvedRule("archived[].cpf", MaskingStrategy.PARTIAL, "2")),
                Set.copyOf(rules));
        assertEquals(5, rules.size());
    }
}
