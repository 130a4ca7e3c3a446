package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An owned in-app product as the store reports it, read from the store's JSON like SkuDetails.
 */
public class Purchase {
    String itemType;
    String sku;
    String developerPayload;
    String json;

    public Purchase(String itemType, String jsonPurchaseInfo) throws JSONException {
        this.itemType = itemType;
        json = jsonPurchaseInfo;
        JSONObject o = new JSONObject(json);
        sku = o.optString("productId");
        developerPayload = o.optString("developerPayload");
    }

    public String getSku() { return sku; }
    public String getDeveloperPayload() { return developerPayload; }

    @Override
    public String toString() {
        return "Purchase(type:" + itemType + "):" + json;
    }
}
