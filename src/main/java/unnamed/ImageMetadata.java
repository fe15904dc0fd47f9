/*
 * Image details taken from the metadata object of a details response; height and width stay as
 * text, and shootingDate is parsed with the shared FileItem date format.
 */
package unnamed;

import java.text.ParseException;
import java.util.Date;

import org.json.JSONObject;

public class ImageMetadata {

    public String height;

    public String width;

    public Date shootingDate;

    /**
     * json must not be null, since optString is called on it directly.
     */
    public ImageMetadata(final JSONObject json) {
        this.height = json.optString("height");
        this.width = json.optString("width");
        final String shootingDateText = json.optString("shootingDate");
        // An empty or unparsable date leaves shootingDate null; a parse failure is only logged.
        if(!shootingDateText.isEmpty()) {
            try {
                this.shootingDate = FileItem.dateFormat.parse(shootingDateText);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

}
