/*
 * Persists one Customer for each triple of arguments, each in its own new transaction. A second
 * new transaction then reads the raw columns and searches for the same row again. The search hash
 * is recomputed from the in-memory e-mail, so no decryption is needed to find the row.
 */
package br.com.cymevia.privacy.example;

import br.com.cymevia.privacy.CryptoProvider;
import br.com.cymevia.privacy.SearchNormalization;
import br.com.cymevia.privacy.masking.PersonalDataSanitizer;

import io.quarkus.narayana.jta.QuarkusTransaction;
import io.quarkus.runtime.QuarkusApplication;
import io.quarkus.runtime.annotations.QuarkusMain;

import jakarta.inject.Inject;
import jakarta.persistence.EntityManager;

import java.util.Locale;

/**
 * Stores each record given as arguments (name, CPF, e-mail, ...), then shows the row as the
 * database holds it, finds it again by its e-mail hash and prints it masked.
 */
@QuarkusMain
public class ExampleMain implements QuarkusApplication {

    @Inject
    EntityManager entityManager;

    @Inject
    PersonalDataSanitizer sanitizer;

    @Override
    public int run(String... args) {
        // Zero arguments or any count that is not a multiple of three is rejected with exit code
        // 2. For example, four arguments fail here, while six store two customers.
        if (args.length == 0 || args.length % 3 != 0) {
            System.err.println("Uso: java -jar quarkus-run.jar NOME CPF EMAIL [NOME CPF EMAIL ...]");
            return 2;
        }
        for (int i = 0; i < args.length; i += 3) {
            Customer customer = new Customer(args[i], args[i + 1], args[i + 2]);
            // The insert commits before the next transaction begins. That lets the native query in
            // show see the row and use the id assigned at persist.
            QuarkusTransaction.requiringNew().run(() -> entityManager.persist(customer));
            QuarkusTransaction.requiringNew().run(() -> show(customer.getId(), customer.getEmail()));
        }
        return 0;
    }

    private void show(Long id, String email) {
        // A native query skips the attribute converter, so the printed cpf and email are the
        // encrypted column values exactly as stored.
        Object[] row = (Object[]) entityManager
                .createNativeQuery("SELECT name, cpf, cpfHash, email, emailHash FROM Customer WHERE id = :id")
                .setParameter("id", id)
                .getSingleResult();
        System.out.println("stored:  name=" + row[0] + " cpf=" + row[1] + " cpfHash=" + row[2]);
        System.out.println("         email=" + row[3] + " emailHash=" + row[4]);

        String upperCaseEmail = email.toUpperCase(Locale.ROOT);
        String hash = CryptoProvider.getSecureSearch().hashForSearch(upperCaseEmail, SearchNormalization.EMAIL);
        for (Customer found : entityManager
                .createQuery("SELECT c FROM Customer c WHERE c.emailHash = :hash", Customer.class)
                .setParameter("hash", hash)
                .getResultList()) {
            System.out.println("found:   id=" + found.getId() + " by the e-mail hash of " + upperCaseEmail);
            System.out.println("masked:  " + sanitizer.sanitizeToJson(found, null));
        }
    }
}
