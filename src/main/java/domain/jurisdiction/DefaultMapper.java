/*
 * Ignores its key: map(key) returns one fixed server URL and map(key, default) returns the given
 * default.
 */
package domain.jurisdiction;

/**
 * Default server url mapper
 */
class DefaultMapper implements Mapper {
    @Override
    public String map(String key) {
        return map(null, "https://mcasino.betfair.com");
    }

    @Override
    public String map(String key, String defaultValue) {
        return defaultValue;
    }
}
