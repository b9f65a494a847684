/*
 * A mutable pair of public key and value strings.
 */
package scripting;

public class KeyValue {
    public String key;
    public String value;

    public KeyValue(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
