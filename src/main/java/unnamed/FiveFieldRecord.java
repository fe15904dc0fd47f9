/*
 * Holds five independent string fields with plain accessors, plus two checks on the first field
 * that use commons-lang StringUtils.isEmpty, which treats null and "" as empty but a blank " " as
 * present.
 */
package unnamed;

import org.apache.commons.lang.StringUtils;

public class FiveFieldRecord {

    private String first;
    private String second;
    private String third;
    private String fourth;
    private String fifth;

    public boolean hasNoFirst() {
        return StringUtils.isEmpty(this.first);
    }

    /**
     * Inspects the passed record rather than this one, and a null argument counts as missing, so a
     * caller can test a possibly absent record in one call.
     */
    public boolean isFirstMissing(FiveFieldRecord obj) {
        return obj == null || StringUtils.isEmpty(obj.first);
    }

    public String getFirst() {
        return first;
    }

    public void setFirst(String first) {
        this.first = first;
    }

    public String getSecond() {
        return second;
    }

    public void setSecond(String second) {
        this.second = second;
    }

    public String getThird() {
        return third;
    }

    public void setThird(String third) {
        this.third = third;
    }

    public String getFourth() {
        return fourth;
    }

    public void setFourth(String fourth) {
        this.fourth = fourth;
    }

    public String getFifth() {
        return fifth;
    }

    public void setFifth(String fifth) {
        this.fifth = fifth;
    }
}
