/*
 * Turns a jurisdiction key into a string, either with a built-in fallback or with one supplied by
 * the caller.
 */
package domain.jurisdiction;

interface Mapper {
    String map(String key);

    String map(String key, String defaultValue);
}
