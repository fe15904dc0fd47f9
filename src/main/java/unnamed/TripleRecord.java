/*
 * Holds key, value and extra strings, and its key checks treat null and "" as missing through
 * StringUtils.isEmpty while whitespace counts as present.
 */
package unnamed;

import org.apache.commons.lang.StringUtils;

public class TripleRecord {

    private String key;
    private String value;
    private String extra;

    public boolean hasNoKey() {
        return StringUtils.isEmpty(this.key);
    }

    /**
     * Reads the argument's key rather than this one, returning true for a null argument.
     */
    public boolean isKeyMissing(TripleRecord obj) {
        return obj == null || StringUtils.isEmpty(obj.key);
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
