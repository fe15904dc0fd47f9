/*
 * Holds a handle, a protocol and a custom protocol as plain strings, with checks that report a
 * null or empty handle.
 */
package unnamed;

import org.apache.commons.lang.StringUtils;

public class TripleItem {

    private String handle;
    private String protocol;
    private String customProtocol;

    public boolean hasNoHandle() {
        return StringUtils.isEmpty(this.handle);
    }

    /**
     * Ignores this instance and tests the given item, and a null item is treated as having no
     * handle, so the method returns true.
     */
    public boolean isHandleMissing(TripleItem obj) {
        return obj == null || StringUtils.isEmpty(obj.handle);
    }

    public String getHandle() {
        return handle;
    }

    public void setHandle(String handle) {
        this.handle = handle;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public String getCustomProtocol() {
        return customProtocol;
    }

    public void setCustomProtocol(String customProtocol) {
        this.customProtocol = customProtocol;
    }
}
