/*
 * Maps a jurisdiction key to a cookie domain suffix. The one-argument form falls back to a fixed
 * suffix and the two-argument form falls back to a default the caller chooses.
 */
package domain.jurisdiction;

import java.util.HashMap;
import java.util.Map;

class CasinoDomainMapper implements Mapper {

    private Map<String, String> mMap = new HashMap<>();

    public CasinoDomainMapper() {

        mMap.put(JurisdictionIdentifier.ITALY, ".betfair.it");
        mMap.put(JurisdictionIdentifier.DENMARK, ".betfair.com");
        mMap.put(JurisdictionIdentifier.SPAIN, ".betfair.es");
        // For GB
        mMap.put(JurisdictionIdentifier.INTERNATIONAL, ".betfair.com");
    }

    @Override
    public String map(String key) {
        return map(key, ".betfair.com");
    }

    @Override
    public String map(String key, String defaultValue) {
        // Unknown or null keys return defaultValue, so a caller can pass the currently stored
        // domain to keep it.
        return mMap.containsKey(key) ? mMap.get(key) : defaultValue;
    }
}
