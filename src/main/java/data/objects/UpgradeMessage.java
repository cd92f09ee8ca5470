/*
 * Holds one message text per language code field; its string form shows only the English text.
 */
package data.objects;

public class UpgradeMessage {

    public String en;
    public String es;
    public String sv;
    public String pt;
    public String dk;
    public String de;
    public String ru;
    public String el;

    @Override
    public String toString() {
        return "{" +
                "en='" + en + '\'' +
                '}';
    }
}
