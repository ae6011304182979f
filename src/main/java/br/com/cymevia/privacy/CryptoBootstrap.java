/*
 * At application startup, reads the configured keys once and installs the crypto service,
 * search-hash service and normalizer into the static CryptoProvider, so later calls use these
 * instances instead of reading the keys lazily.
 */
package br.com.cymevia.privacy;

import io.quarkus.runtime.Startup;

import jakarta.inject.Singleton;

import java.util.Optional;

@Singleton
@Startup
public class CryptoBootstrap {

    public CryptoBootstrap() {
        Optional<CryptoProperties> maybeProperties = CryptoProvider.loadConfiguredProperties();
        // With neither key configured, nothing is installed, not even the normalizer, and each
        // CryptoProvider getter falls back to its own lazy lookup.
        if (maybeProperties.isEmpty()) {
            return;
        }

        CryptoProperties properties = maybeProperties.get();
        // A null or blank key is skipped rather than rejected, so that service is still built
        // lazily on first use, where a blank value fails.
        if (properties.getCryptoKey() != null && !properties.getCryptoKey().isBlank()) {
            CryptoProvider.configure(new AesGcmCryptoService(properties.getCryptoKey()));
        }
        if (properties.getSearchKey() != null && !properties.getSearchKey().isBlank()) {
            CryptoProvider.configureSearchHashService(new HmacSha256SearchHashService(properties.getSearchKey()));
        }
        CryptoProvider.configureNormalizer(new DefaultValueNormalizer());
    }
}
