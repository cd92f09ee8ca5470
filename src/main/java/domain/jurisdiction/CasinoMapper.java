/*
 * Maps a jurisdiction key to a server base URL. The one-argument form supplies a fixed fallback
 * URL and the two-argument form lets the caller choose it.
 */
package domain.jurisdiction;

import java.util.HashMap;
import java.util.Map;

class CasinoMapper implements Mapper {

    private Map<String, String> mMap = new HashMap<>();

    public CasinoMapper() {

        mMap.put(JurisdictionIdentifier.ITALY, "https://mcasino.betfair.it");
        mMap.put(JurisdictionIdentifier.DENMARK, "https://mcasino.betfair.com");
        mMap.put(JurisdictionIdentifier.SPAIN, "https://mcasino.betfair.es");
        // For GB
        mMap.put(JurisdictionIdentifier.INTERNATIONAL, "https://mcasino.betfair.com");
    }

    @Override
    public String map(String key) {
        return map(key, "https://mcasino.betfair.com");
    }

    @Override
    public String map(String key, String defaultValue) {
        // A null key, as when no jurisdiction has been stored yet, is not in the map and yields
        // defaultValue.
        return mMap.containsKey(key) ? mMap.get(key) : defaultValue;
    }
}
