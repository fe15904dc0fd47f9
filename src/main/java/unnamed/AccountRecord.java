/*
 * Holds a key, label and value as strings with plain accessors. A record counts as empty when key
 * is null or "", and isEmptyRecord applies that test to another record, also treating null as
 * empty.
 */
package unnamed;

import org.apache.commons.lang.StringUtils;

public class AccountRecord {

    private String key;
    private String label;
    private String value;

    public boolean isEmpty() {

        return  StringUtils.isEmpty(key);

    }

    public boolean isEmptyRecord(AccountRecord record) {

        return  record == null || StringUtils.isEmpty(record.key);

    }

    public String getKey() {
        return key;
    }

    public void setKey(String id) {
        this.key = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String name) {
        this.label = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String type) {
        this.value = type;
    }
}
