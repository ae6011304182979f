/*
 * Maps a customer whose CPF and e-mail go through the encrypting attribute converter, while the
 * entity listener fills cpfHash and emailHash. Each hash column receives a keyed search hash that
 * can be matched by equality without decrypting. Only the id, name and the two personal values can
 * be read back, and the id stays null until the entity is persisted.
 */
package br.com.cymevia.privacy.example;

import br.com.cymevia.privacy.EncryptedField;
import br.com.cymevia.privacy.EncryptedFieldAttributeConverter;
import br.com.cymevia.privacy.EncryptedFieldListener;
import br.com.cymevia.privacy.SearchNormalization;
import br.com.cymevia.privacy.masking.MaskingStrategy;
import br.com.cymevia.privacy.masking.PersonalData;

import jakarta.persistence.Convert;
import jakarta.persistence.Entity;
import jakarta.persistence.EntityListeners;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.Id;

@Entity
@EntityListeners(EncryptedFieldListener.class)
public class Customer {

    @Id
    @GeneratedValue
    private Long id;

    private String name;

    /**
     * NONE hashes the value exactly as given, so "123.456.789-10" and "12345678910" get different
     * hashes. PARTIAL with "2" keeps the last two characters, so "12345678910" masks to
     * "*********10".
     */
    @EncryptedField(searchField = "cpfHash", normalize = SearchNormalization.NONE)
    @Convert(converter = EncryptedFieldAttributeConverter.class)
    @PersonalData(type = MaskingStrategy.PARTIAL, maskWith = "2")
    private String cpf;

    /**
     * The field name must equal the searchField string above, or the listener throws an error
     * naming the missing field.
     */
    private String cpfHash;

    @EncryptedField(searchField = "emailHash", normalize = SearchNormalization.EMAIL)
    @Convert(converter = EncryptedFieldAttributeConverter.class)
    @PersonalData(type = MaskingStrategy.FULL)
    private String email;

    private String emailHash;

    /**
     * JPA needs a no-argument constructor to build instances when it loads rows.
     */
    protected Customer() {
    }

    public Customer(String name, String cpf, String email) {
        this.name = name;
        this.cpf = cpf;
        this.email = email;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCpf() {
        return cpf;
    }

    public String getEmail() {
        return email;
    }
}
