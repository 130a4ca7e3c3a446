/*
 * Parses one product's listing JSON and keeps selected fields along with the raw text. optString
 * turns missing keys into empty strings, while malformed JSON makes the constructor throw
 * JSONException.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents an in-app billing product's listing details.
 */
public class SkuDetails {
    String itemType;
    String productId;
    String type;
    String price;
    String title;
    String description;
    String json;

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

    public String getProductId() { return productId; }
    public String getPrice() { return price; }
    public String getTitle() { return title; }

    @Override
    public String toString() {
        // Prints the raw JSON exactly as received, not the parsed fields.
        return "SkuDetails:" + json;
    }
}
