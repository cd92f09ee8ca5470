package domain.jurisdiction;

/**
 * Ignores the key: map(key) returns one fixed domain suffix and map(key, default) returns the
 * default.
 */
class DefaultDomainMapper implements Mapper {
    @Override
    public String map(String key) {
        return map(null, ".betfair.com");
    }

    @Override
    public String map(String key, String defaultValue) {
        return defaultValue;
    }
}
