/*
 * Holds one wireless network's settings as 26 string fields and renders them in three ways.
 * writeTo emits a text block: "network={", then one indented key=value line for each non-empty
 * field, then "}" and a blank line. toHtmlRow builds a three-cell table row, and toString gives a
 * two-line summary. Values are set through the constructors or setters and written out as stored,
 * without conversion. equals and hashCode cover every field, so two configs that differ in any
 * single field are unequal, and that includes null versus "".
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import org.apache.commons.lang.StringUtils;

public class WifiNetworkConfig {

    /**
     * Every setting is kept and compared as raw text, so a priority of "5" and one of "05" make
     * two unequal configs even if they mean the same number; writeTo copies the text after its key
     * unchanged.
     */
    private String ssid;
    /**
     * psk is the only field besides ssid that toString prints.
     */
    private String psk;
    /**
     * keyMgmt is written under the key key_mgmt. It fills the third cell of toHtmlRow and is one
     * of the five fields isEmptyNetwork checks.
     */
    private String keyMgmt;
    /**
     * priority counts toward isEmptyNetwork but not toward isEmpty.
     */
    private String priority;
    /**
     * From scanSsid down, every field except eap and simNum is read only by its accessors, equals,
     * hashCode and writeTo. Each is written under its name in lower case with underscores, e.g.
     * scanSsid as scan_ssid and proactiveKeyCaching as proactive_key_caching.
     */
    private String scanSsid;
    private String bssid;
    /**
     * eap is one of the five fields isEmptyNetwork checks.
     */
    private String eap;
    private String pin;
    private String pcsc;
    private String phase1;
    private String phase2;
    /**
     * simNum is written as sim_num and is another field isEmptyNetwork checks.
     */
    private String simNum;
    private String proactiveKeyCaching;
    private String proto;
    private String pairwise;
    private String group;
    private String authAlg;
    private String wpaPtkRekey;
    private String anonymousIdentity;
    private String password;
    private String identity;
    private String wepKey0;
    private String wepKey1;
    private String wepKey2;
    private String wepTxKeyidx;
    private String frequency;


    /**
     * Leaves every field null, so isEmpty and isEmptyNetwork are both true for the new object, and
     * writeTo emits only the opening line and the closing brace.
     */
    public WifiNetworkConfig() {
    }

    /**
     * Sets four fields and leaves the other 22 null. Example: new WifiNetworkConfig("abc", null,
     * null, "") is not isEmpty because ssid is set, and writeTo emits only its ssid line, since
     * the null psk and keyMgmt and the empty priority are all skipped.
     */
    public WifiNetworkConfig(String ssid, String psk, String keyMgmt, String priority) {
        this.ssid = ssid;
        this.psk = psk;
        this.keyMgmt = keyMgmt;
        this.priority = priority;
    }

    /**
     * Tests ssid alone, so a config with only priority or eap set still counts as empty here,
     * while isEmptyNetwork would report it as not empty.
     */
    public boolean isEmpty() {

        return StringUtils.isEmpty(ssid);

    }

    /**
     * Tests the argument, not this object. It returns true for null, or when ssid, priority,
     * keyMgmt, simNum and eap are all null or ""; !isNotEmpty is the same test as isEmpty.
     * Example: a config with only psk set gives true, and one with only priority "1" gives false,
     * although isEmpty() on that object is true.
     */
    public boolean isEmptyNetwork(WifiNetworkConfig wnc) {

        return  wnc == null || (!StringUtils.isNotEmpty(wnc.ssid) &&
                !StringUtils.isNotEmpty(wnc.priority) &&
                !StringUtils.isNotEmpty(wnc.keyMgmt) &&
                !StringUtils.isNotEmpty(wnc.simNum) &&
                !StringUtils.isNotEmpty(wnc.eap));

    }

    @Override
    public boolean equals(Object o) {

        // A config compared with itself is equal without checking any field.
        if (this == o) {
            return true;
        }

        // Comparing getClass rather than using instanceof means an instance of a subclass never
        // equals a WifiNetworkConfig, which keeps the relation symmetric.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        WifiNetworkConfig that = (WifiNetworkConfig) o;

        // Each field is compared null-safely: two nulls match, a null and a non-null never match,
        // and otherwise String.equals decides. Null and "" differ here even though writeTo and
        // isEmpty treat them alike. So a config with ssid null and one with ssid "" write the same
        // output but are unequal.
        return (ssid != null ? ssid.equals(that.ssid) : that.ssid == null) &&
                (psk != null ? psk.equals(that.psk) : that.psk == null) &&
                (keyMgmt != null ? keyMgmt.equals(that.keyMgmt) : that.keyMgmt == null) &&
                (priority != null ? priority.equals(that.priority) : that.priority == null) &&
                (scanSsid != null ? scanSsid.equals(that.scanSsid) : that.scanSsid == null) &&
                (bssid != null ? bssid.equals(that.bssid) : that.bssid == null) &&
                (eap != null ? eap.equals(that.eap) : that.eap == null) &&
                (pin != null ? pin.equals(that.pin) : that.pin == null) &&
                (pcsc != null ? pcsc.equals(that.pcsc) : that.pcsc == null) &&
                (phase1 != null ? phase1.equals(that.phase1) : that.phase1 == null) &&
                (phase2 != null ? phase2.equals(that.phase2) : that.phase2 == null) &&
                (simNum != null ? simNum.equals(that.simNum) : that.simNum == null) &&
                (proactiveKeyCaching != null ? proactiveKeyCaching.equals(that.proactiveKeyCaching) : that.proactiveKeyCaching == null) &&
                (proto != null ? proto.equals(that.proto) : that.proto == null) &&
                (pairwise != null ? pairwise.equals(that.pairwise) : that.pairwise == null) &&
                (group != null ? group.equals(that.group) : that.group == null) &&
                (authAlg != null ? authAlg.equals(that.authAlg) : that.authAlg == null) &&
                (wpaPtkRekey != null ? wpaPtkRekey.equals(that.wpaPtkRekey) : that.wpaPtkRekey == null) &&
                (anonymousIdentity != null ? anonymousIdentity.equals(that.anonymousIdentity) : that.anonymousIdentity == null) &&
                (password != null ? password.equals(that.password) : that.password == null) &&
                (identity != null ? identity.equals(that.identity) : that.identity == null) &&
                (wepKey0 != null ? wepKey0.equals(that.wepKey0) : that.wepKey0 == null) &&
                (wepKey1 != null ? wepKey1.equals(that.wepKey1) : that.wepKey1 == null) &&
                (wepKey2 != null ? wepKey2.equals(that.wepKey2) : that.wepKey2 == null) &&
                (wepTxKeyidx != null ? wepTxKeyidx.equals(that.wepTxKeyidx) : that.wepTxKeyidx == null) &&
                (frequency != null ? frequency.equals(that.frequency) : that.frequency == null);
    }

    @Override
    public int hashCode() {

        // Combines the same 26 fields in the same order as equals, so equal configs always get the
        // same hash; a null field adds 0.
        int result = ssid != null ? ssid.hashCode() : 0;
        // Each step multiplies the running total by 31 before adding the next field's hash, and
        // int overflow simply wraps. Example: with only ssid set, the result is ssid.hashCode()
        // times 31 to the 25th power, wrapped to 32 bits.
        result = 31 * result + (psk != null ? psk.hashCode() : 0);
        result = 31 * result + (keyMgmt != null ? keyMgmt.hashCode() : 0);
        result = 31 * result + (priority != null ? priority.hashCode() : 0);
        result = 31 * result + (scanSsid != null ? scanSsid.hashCode() : 0);
        result = 31 * result + (bssid != null ? bssid.hashCode() : 0);
        result = 31 * result + (eap != null ? eap.hashCode() : 0);
        result = 31 * result + (pin != null ? pin.hashCode() : 0);
        result = 31 * result + (pcsc != null ? pcsc.hashCode() : 0);
        result = 31 * result + (phase1 != null ? phase1.hashCode() : 0);
        result = 31 * result + (phase2 != null ? phase2.hashCode() : 0);
        result = 31 * result + (simNum != null ? simNum.hashCode() : 0);
        result = 31 * result + (proactiveKeyCaching != null ? proactiveKeyCaching.hashCode() : 0);
        result = 31 * result + (proto != null ? proto.hashCode() : 0);
        result = 31 * result + (pairwise != null ? pairwise.hashCode() : 0);
        result = 31 * result + (group != null ? group.hashCode() : 0);
        result = 31 * result + (authAlg != null ? authAlg.hashCode() : 0);
        result = 31 * result + (wpaPtkRekey != null ? wpaPtkRekey.hashCode() : 0);
        result = 31 * result + (anonymousIdentity != null ? anonymousIdentity.hashCode() : 0);
        result = 31 * result + (password != null ? password.hashCode() : 0);
        result = 31 * result + (identity != null ? identity.hashCode() : 0);
        result = 31 * result + (wepKey0 != null ? wepKey0.hashCode() : 0);
        result = 31 * result + (wepKey1 != null ? wepKey1.hashCode() : 0);
        result = 31 * result + (wepKey2 != null ? wepKey2.hashCode() : 0);
        result = 31 * result + (wepTxKeyidx != null ? wepTxKeyidx.hashCode() : 0);
        result = 31 * result + (frequency != null ? frequency.hashCode() : 0);
        return result;
    }

    /**
     * Writes one block with the lines in declared field order. Example: with only ssid "abc" and
     * priority "5" set, the output is "network={", "    ssid=abc", "    priority=5", "}" and then
     * an empty line, each ending in a newline.
     */
    public void writeTo(OutputStream outputStream) {

        try {

            // The opening line is written unconditionally, so even an all-empty config yields a
            // complete block with no settings inside.
            outputStream.write("network={".getBytes());
            outputStream.write("\n".getBytes());
            // A null or empty field is skipped entirely rather than written as "key=" with no
            // value. The order of lines is therefore fixed, but the set of lines varies between
            // configs.
            if (StringUtils.isNotEmpty(ssid)) {
                outputStream.write("    ".getBytes());
                outputStream.write("ssid=".getBytes());
                // getBytes() with no argument encodes with the platform default charset. No quotes
                // are added, so a value that must appear quoted in the output has to be stored
                // with its quotes.
                outputStream.write(ssid.getBytes());
                outputStream.write("\n".getBytes());
            }
            if (StringUtils.isNotEmpty(psk)) {
                outputStream.write("    ".getBytes());
                outputStream.write("psk=".getBytes());
                outputStream.write(psk.getBytes());
                outputStream.write("\n".getBytes());
            }
            if (StringUtils.isNotEmpty(keyMgmt)) {
                outputStream.write("    ".getBytes());
                outputStream.write("key_mgmt=".getBytes());
                outputStream.write(keyMgmt.getBytes());
                outputStream.write("\n".getBytes());
            }
            if (StringUtils.isNotEmpty(priority)) {
                outputStream.write("    ".getBytes());
                outputStream.write("priority=".getBytes());
                outputStream.write(priority.getBytes());
                outputStream.write("\n".getBytes());
            }
            if (StringUtils.isNotEmpty(scanSsid)) {
                outputStream.write("    ".getBytes());
                outputStream.write("scan_ssid=".getBytes());
                outputStream.write(scanSsid.getBytes());
                outputStream.write("\n".getBytes());
            }
            if (StringUtils.isNotEmpty(bssid)) {
                outputStream.write("    ".getBytes());
                outputStream.write("bssid=".getBytes());
                outputStream.write(bssid.getBytes());
                outputStream.write("\n".getBytes());
            }
            if (StringUtils.isNotEmpty(eap)) {
                outputStream.write("    ".getBytes());
                outputStream.write("eap=".getBytes());
                outputStream.write(eap.getBytes());
                outputStream.write("\n".getBytes());
            }
            if (StringUtils.isNotEmpty(pin)) {
                outputStream.write("    ".getBytes());
                outputStream.write("pin=".getBytes());
                outputStream.write(pin.getBytes());
                outputStream.write("\n".getBytes());
            }
            if (StringUtils.isNotEmpty(pcsc)) {
                outputStream.write("    ".getBytes());
                outputStream.write("pcsc=".getBytes());
                outputStream.write(pcsc.getBytes());
                outputStream.write("\n".getBytes());
            }
            if (StringUtils.isNotEmpty(phase1)) {
                outputStream.write("    ".getBytes());
                outputStream.write("phase1=".getBytes());
                outputStream.write(phase1.getBytes());
                outputStream.write("\n".getBytes());
            }
            if (StringUtils.isNotEmpty(phase2)) {
                outputStream.write("    ".getBytes());
                outputStream.write("phase2=".getBytes());
                outputStream.write(phase2.getBytes());
                outputStream.write("\n".getBytes());
            }
            if (StringUtils.isNotEmpty(simNum)) {
                outputStream.write("    ".getBytes());
                outputStream.write("sim_num=".getBytes());
                outputStream.write(simNum.getBytes());
                outputStream.write("\n".getBytes());
            }
            if (StringUtils.isNotEmpty(proactiveKeyCaching)) {
                outputStream.write("    ".getBytes());
                outputStream.write("proactive_key_caching=".getBytes());
                outputStream.write(proactiveKeyCaching.getBytes());
                outputStream.write("\n".getBytes());
            }
            if (StringUtils.isNotEmpty(proto)) {
                outputStream.write("    ".getBytes());
                outputStream.write("proto=".getBytes());
                outputStream.write(proto.getBytes());
                outputStream.write("\n".getBytes());
            }
            if (StringUtils.isNotEmpty(pairwise)) {
                outputStream.write("    ".getBytes());
                outputStream.write("pairwise=".getBytes());
                outputStream.write(pairwise.getBytes());
                outputStream.write("\n".getBytes());
            }
            if (StringUtils.isNotEmpty(group)) {
                outputStream.write("    ".getBytes());
                outputStream.write("group=".getBytes());
                outputStream.write(group.getBytes());
                outputStream.write("\n".getBytes());
            }
            if (StringUtils.isNotEmpty(authAlg)) {
                outputStream.write("    ".getBytes());
                outputStream.write("auth_alg=".getBytes());
                outputStream.write(authAlg.getBytes());
                outputStream.write("\n".getBytes());
            }
            if (StringUtils.isNotEmpty(wpaPtkRekey)) {
                outputStream.write("    ".getBytes());
                outputStream.write("wpa_ptk_rekey=".getBytes());
                outputStream.write(wpaPtkRekey.getBytes());
                outputStream.write("\n".getBytes());
            }
            if (StringUtils.isNotEmpty(anonymousIdentity)) {
                outputStream.write("    ".getBytes());
                outputStream.write("anonymous_identity=".getBytes());
                outputStream.write(anonymousIdentity.getBytes());
                outputStream.write("\n".getBytes());
            }
            if (StringUtils.isNotEmpty(password)) {
                outputStream.write("    ".getBytes());
                outputStream.write("password=".getBytes());
                outputStream.write(password.getBytes());
                outputStream.write("\n".getBytes());
            }
            if (StringUtils.isNotEmpty(identity)) {
                outputStream.write("    ".getBytes());
                outputStream.write("identity=".getBytes());
                outputStream.write(identity.getBytes());
                outputStream.write("\n".getBytes());
            }
            if (StringUtils.isNotEmpty(wepKey0)) {
                outputStream.write("    ".getBytes());
                outputStream.write("wep_key0=".getBytes());
                outputStream.write(wepKey0.getBytes());
                outputStream.write("\n".getBytes());
            }
            if (StringUtils.isNotEmpty(wepKey1)) {
                outputStream.write("    ".getBytes());
                outputStream.write("wep_key1=".getBytes());
                outputStream.write(wepKey1.getBytes());
                outputStream.write("\n".getBytes());
            }
            if (StringUtils.isNotEmpty(wepKey2)) {
                outputStream.write("    ".getBytes());
                outputStream.write("wep_key2=".getBytes());
                outputStream.write(wepKey2.getBytes());
                outputStream.write("\n".getBytes());
            }
            // The key text written is the string literal, not the field name, so renaming a field
            // leaves the output unchanged while editing a literal such as "wep_tx_keyidx=" changes
            // it.
            if (StringUtils.isNotEmpty(wepTxKeyidx)) {
                outputStream.write("    ".getBytes());
                outputStream.write("wep_tx_keyidx=".getBytes());
                outputStream.write(wepTxKeyidx.getBytes());
                outputStream.write("\n".getBytes());
            }
            if (StringUtils.isNotEmpty(frequency)) {
                outputStream.write("    ".getBytes());
                outputStream.write("frequency=".getBytes());
                outputStream.write(frequency.getBytes());
                outputStream.write("\n".getBytes());
            }

            // The closing brace and two newlines are always written, so calling writeTo repeatedly
            // on one stream leaves a blank line between blocks.
            outputStream.write("}".getBytes());
            outputStream.write("\n".getBytes());
            outputStream.write("\n".getBytes());

        } catch (UnsupportedEncodingException e) {
            // UnsupportedEncodingException is a subclass of IOException, so it has to be caught
            // first. This branch only logs: writeTo returns normally, and the stream may already
            // hold part of a block.
            Log.e("BackupYourMobile", e.getMessage(), e);
            BackupUtils.writeLog(e.getMessage());
        } catch (IOException e) {
            // Any other I/O failure is logged and then rethrown as an unchecked RuntimeException.
            // Callers need not declare IOException, but the write stops there, and bytes already
            // written stay in the stream.
            Log.e("BackupYourMobile", e.getMessage(), e);
            BackupUtils.writeLog(e.getMessage());
            throw new RuntimeException(e);
        }
    }

    /**
     * Prints only ssid and psk, each as name, space, value and newline; a null field comes out as
     * the text null, because StringBuilder.append does that for a null String.
     */
    public String toString() {

        StringBuilder text = new StringBuilder();

        text.append("ssid").append(" ").append(ssid).append("\n");
        text.append("psk").append(" ").append(psk).append("\n");

        return text.toString();

    }

    /**
     * Builds a row of three cells: rowNumber, ssid and keyMgmt. Even numbers, 0 included, get a
     * light blue background, so rows 1, 2 and 3 are plain, blue and plain. A negative number
     * follows Java's remainder: -2 % 2 is 0, so that row is blue, and -1 % 2 is -1, so that row is
     * plain.
     */
    public String toHtmlRow(int rowNumber, Context context) {

        StringBuilder row = new StringBuilder();

        if (rowNumber % 2 == 0) {
            row.append("<TR style=\"background-color:lightblue;\">");
        } else {
            row.append("<TR>");
        }

        row.append("<TD style=\"white-space: nowrap\">");
        row.append(rowNumber);
        row.append("</TD>");
        row.append("<TD style=\"white-space: nowrap\">");
        // A null or empty ssid leaves the cell empty instead of printing null. The cell tags are
        // still written, so the row keeps three columns; keyMgmt below is handled the same way.
        if (StringUtils.isNotEmpty(ssid)) {
            row.append(ssid);
        }
        row.append("</TD>");
        row.append("<TD style=\"white-space: nowrap\">");
        if (StringUtils.isNotEmpty(keyMgmt)) {
            row.append(keyMgmt);
        }
        row.append("</TD>");
        row.append("</TR>");

        return row.toString();

    }

    /**
     * Accessors store and return values with no check. Setting "" or null has the same effect on
     * writeTo and isEmpty but not on equals and hashCode.
     */
    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getPsk() {
        return psk;
    }

    public void setPsk(String psk) {
        this.psk = psk;
    }

    public String getKeyMgmt() {
        return keyMgmt;
    }

    public void setKeyMgmt(String keyMgmt) {
        this.keyMgmt = keyMgmt;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public String getScanSsid() {
        return scanSsid;
    }

    public void setScanSsid(String scanSsid) {
        this.scanSsid = scanSsid;
    }

    public String getBssid() {
        return bssid;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public String getEap() {
        return eap;
    }

    public void setEap(String eap) {
        this.eap = eap;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public String getPcsc() {
        return pcsc;
    }

    public void setPcsc(String pcsc) {
        this.pcsc = pcsc;
    }

    public String getPhase1() {
        return phase1;
    }

    public void setPhase1(String phase1) {
        this.phase1 = phase1;
    }

    public String getPhase2() {
        return phase2;
    }

    public void setPhase2(String phase2) {
        this.phase2 = phase2;
    }

    public String getSimNum() {
        return simNum;
    }

    public void setSimNum(String simNum) {
        this.simNum = simNum;
    }

    public String getProactiveKeyCaching() {
        return proactiveKeyCaching;
    }

    public void setProactiveKeyCaching(String proactiveKeyCaching) {
        this.proactiveKeyCaching = proactiveKeyCaching;
    }

    public String getProto() {
        return proto;
    }

    public void setProto(String proto) {
        this.proto = proto;
    }

    public String getPairwise() {
        return pairwise;
    }

    public void setPairwise(String pairwise) {
        this.pairwise = pairwise;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getAuthAlg() {
        return authAlg;
    }

    public void setAuthAlg(String authAlg) {
        this.authAlg = authAlg;
    }

    public String getWpaPtkRekey() {
        return wpaPtkRekey;
    }

    public void setWpaPtkRekey(String wpaPtkRekey) {
        this.wpaPtkRekey = wpaPtkRekey;
    }

    public String getAnonymousIdentity() {
        return anonymousIdentity;
    }

    public void setAnonymousIdentity(String anonymousIdentity) {
        this.anonymousIdentity = anonymousIdentity;
    }

    /**
     * password, like every field, takes part in equals, hashCode and writeTo, but toString and
     * toHtmlRow never show it.
     */
    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getIdentity() {
        return identity;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public String getWepKey0() {
        return wepKey0;
    }

    public void setWepKey0(String wepKey0) {
        this.wepKey0 = wepKey0;
    }

    public String getWepKey1() {
        return wepKey1;
    }

    public void setWepKey1(String wepKey1) {
        this.wepKey1 = wepKey1;
    }

    public String getWepKey2() {
        return wepKey2;
    }

    public void setWepKey2(String wepKey2) {
        this.wepKey2 = wepKey2;
    }

    public String getWepTxKeyidx() {
        return wepTxKeyidx;
    }

    public void setWepTxKeyidx(String wepTxKeyidx) {
        this.wepTxKeyidx = wepTxKeyidx;
    }

    public String getFrequency() {
        return frequency;
    }

    /**
     * Changing any field, frequency included, changes hashCode, so a config must not be modified
     * while it is held in a hash-based set or used as a map key.
     */
    public void setFrequency(String frequency) {
        this.frequency = frequency;
    }
}
