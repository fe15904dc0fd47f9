/*
 * Carries a text and a label and can render the text as one non-wrapping HTML table cell.
 */
package unnamed;

import org.apache.commons.lang.StringUtils;

public class HtmlCell {

    private String text;
    private String label;

    public boolean hasNoText() {
        return StringUtils.isEmpty(this.text);
    }

    /**
     * Appends the text unescaped, so a null text becomes the literal "null" inside the cell.
     */
    public void appendCell(StringBuilder sb) {
        sb.append("<TD style=\"white-space: nowrap\">");
        sb.append(this.text);
        sb.append("</TD>");
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
