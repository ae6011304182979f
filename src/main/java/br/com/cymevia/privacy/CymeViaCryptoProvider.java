package br.com.cymevia.privacy;

import java.util.Optional;

import org.eclipse.microprofile.config.Config;
import org.eclipse.microprofile.config.ConfigProvider;

/**
 * Provider global para registrar o serviço criptográfico usado pelo CymeVia.
 *
 * Essa classe fornece um ponto único de registro/consulta.
 *
 * ### Exemplos
 *
 * Registrando manualmente:
 * <pre>{@code
 * public class CymeViaBootstrap {
 *
 *     @PostConstruct
 *     void init() {
 *         CymeViaCryptoProvider.configure(
 *             new AesGcmCryptoService(System.getenv("CYMEVIA_CRYPTO_KEY"))
 *         );
 *     }
 * }
 * }</pre>
 *
 * Registrando no startup do app (ex.: Quarkus):
 * <pre>{@code
 * @Startup
 * @Singleton
 * public class CryptoBootstrap {
 *
 *     public CryptoBootstrap() {
 *         CymeViaCryptoProvider.configure(
 *             new AesGcmCryptoService(System.getenv("CYMEVIA_CRYPTO_KEY"))
 *         );
 *     }
 * }
 * }</pre>
 */
public final class CymeViaCryptoProvider {

    /**
     * Volatile, so the unlocked first read in the getters sees a fully published service, and
     * configure can write without the lock.
     */
    private static volatile CymeViaCryptoService cryptoService;
    private static volatile CymeViaSearchHashService searchHashService;
    private static volatile CymeViaValueNormalizer normalizer = new DefaultValueNormalizer();

    private CymeViaCryptoProvider() {
    }

    /**
     * Passing null clears the service, and the next getCryptoService call rebuilds it from
     * cymevia.crypto.key.
     */
    public static void configure(CymeViaCryptoService cryptoService) {
        CymeViaCryptoProvider.cryptoService = cryptoService;
    }

    public static void configureSearchHashService(CymeViaSearchHashService searchHashService) {
        CymeViaCryptoProvider.searchHashService = searchHashService;
    }

    /**
     * Null restores the default, so getNormalizer never returns null.
     */
    public static void configureNormalizer(CymeViaValueNormalizer normalizer) {
        CymeViaCryptoProvider.normalizer = normalizer == null
                ? new DefaultValueNormalizer()
                : normalizer;
    }

    /**
     * Double-checked lazy init. The lock is taken only while no service is set, and the field is
     * checked again inside the lock so concurrent callers get one instance. Throws
     * IllegalStateException when cymevia.crypto.key is absent or blank.
     */
    public static CymeViaCryptoService getCryptoService() {
        CymeViaCryptoService current = CymeViaCryptoProvider.cryptoService;
        if (current != null) {
            return current;
        }

        synchronized (CymeViaCryptoProvider.class) {
            if (CymeViaCryptoProvider.cryptoService == null) {
                CymeViaCryptoProvider.cryptoService = new AesGcmCryptoService(
                        getRequiredConfig("cymevia.crypto.key")
                );
            }
            return CymeViaCryptoProvider.cryptoService;
        }
    }

    /**
     * Same pattern as getCryptoService, keyed by cymevia.search.key.
     */
    public static CymeViaSearchHashService getSearchHashService() {
        CymeViaSearchHashService current = CymeViaCryptoProvider.searchHashService;
        if (current != null) {
            return current;
        }

        synchronized (CymeViaCryptoProvider.class) {
            if (CymeViaCryptoProvider.searchHashService == null) {
                CymeViaCryptoProvider.searchHashService = new HmacSha256SearchHashService(
                        getRequiredConfig("cymevia.search.key")
                );
            }
            return CymeViaCryptoProvider.searchHashService;
        }
    }

    public static CymeViaValueNormalizer getNormalizer() {
        return normalizer;
    }

    /**
     * Builds a new instance on each call, and fails like getSearchHashService when no search key
     * is configured.
     */
    public static CymeViaSecureSearch getSecureSearch() {
        return new CymeViaSecureSearch(
                getNormalizer(),
                getSearchHashService()
        );
    }

    /**
     * Restores the initial state, so the next getters reload keys from config.
     */
    public static void resetForTests() {
        cryptoService = null;
        searchHashService = null;
        normalizer = new DefaultValueNormalizer();
    }

    /**
     * Empty when ConfigProvider throws IllegalStateException or neither key is set. A key that is
     * present may still be blank.
     */
    public static Optional<CymeViaCryptoProperties> loadConfiguredProperties() {
        try {
            Config config = ConfigProvider.getConfig();
            Optional<String> cryptoKey = config.getOptionalValue("cymevia.crypto.key", String.class);
            Optional<String> searchKey = config.getOptionalValue("cymevia.search.key", String.class);

            if (cryptoKey.isEmpty() && searchKey.isEmpty()) {
                return Optional.empty();
            }

            CymeViaCryptoProperties properties = new CymeViaCryptoProperties();
            properties.setCryptoKey(cryptoKey.orElse(null));
            properties.setSearchKey(searchKey.orElse(null));
            return Optional.of(properties);
        } catch (IllegalStateException exception) {
            return Optional.empty();
        }
    }

    private static String getRequiredConfig(String propertyName) {
        try {
            return ConfigProvider.getConfig()
                    .getOptionalValue(propertyName, String.class)
                    .filter(value -> !value.isBlank())
                    .orElseThrow(() -> new IllegalStateException(
                            "Propriedade obrigatoria ausente para secure fields: " + propertyName
                    ));
        } catch (IllegalStateException exception) {
            // The missing-property exception thrown above names the property and is rethrown
            // unchanged. Other IllegalStateExceptions, such as no config being available, are
            // wrapped.
            if (exception.getMessage() != null && exception.getMessage().contains(propertyName)) {
                throw exception;
            }
            throw new IllegalStateException(
                    "Nao foi possivel carregar a configuracao de secure fields: " + propertyName,
                    exception
            );
        }
    }
}
