/*
 * At startup, reads both configured keys through CymeViaCryptoProvider.loadConfiguredProperties.
 * It registers an AesGcmCryptoService and a HmacSha256SearchHashService, each only when its key is
 * non-blank, and then always registers the default normalizer.
 */
package br.com.cymevia.privacy;

import io.quarkus.runtime.Startup;

import jakarta.inject.Singleton;

import java.util.Optional;

@Singleton
@Startup
public class CymeViaCryptoBootstrap {
    public CymeViaCryptoBootstrap() {
        Optional<CymeViaCryptoProperties> maybeProperties = CymeViaCryptoProvider.loadConfiguredProperties();
        // The result is empty when neither key is set or the config cannot be loaded, and then
        // nothing is registered.
        if (maybeProperties.isEmpty()) {
            return;
        }

        CymeViaCryptoProperties properties = maybeProperties.get();
        // A blank key is skipped, so the provider later builds that service lazily or throws.
        if (properties.getCryptoKey() != null && !properties.getCryptoKey().isBlank()) {
            CymeViaCryptoProvider.configure(new AesGcmCryptoService(properties.getCryptoKey()));
        }
        if (properties.getSearchKey() != null && !properties.getSearchKey().isBlank()) {
            CymeViaCryptoProvider.configureSearchHashService(new HmacSha256SearchHashService(properties.getSearchKey()));
        }
        CymeViaCryptoProvider.configureNormalizer(new DefaultValueNormalizer());
    }
}
