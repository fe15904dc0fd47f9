/*
 * Parses one SKU details JSON string into fields and keeps the raw text for toString. optString
 * returns an empty string for a missing key, so only malformed JSON throws. The one-argument
 * constructor uses "inapp" as itemType. itemType comes from the caller, while type is read from
 * the JSON.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    String itemType;
    String productId;
    String type;
    String price;
    String title;
    String description;
    String json;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        this("inapp", jsonSkuDetails);
    }

    public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
        this.itemType = itemType;
        json = jsonSkuDetails;
        JSONObject o = new JSONObject(json);
        productId = o.optString("productId");
        type = o.optString("type");
        price = o.optString("price");
        title = o.optString("title");
        description = o.optString("description");
    }

    public String getProductId() {
        return productId;
    }

    public String getType() {
        return type;
    }

    public String getPrice() {
        return price;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        // Shows the raw JSON, not the parsed fields.
        return "SkuDetails:" + json;
    }
}
