package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * What an inventory query found: the owned purchases and the product listings, by sku.
 */
public class Inventory {
    Map<String, SkuDetails> skuMap = new HashMap<>();
    Map<String, Purchase> purchaseMap = new HashMap<>();

    public SkuDetails getSkuDetails(String sku) { return skuMap.get(sku); }
    public Purchase getPurchase(String sku) { return purchaseMap.get(sku); }
    public boolean hasPurchase(String sku) { return purchaseMap.containsKey(sku); }

    void addSkuDetails(SkuDetails d) { skuMap.put(d.getProductId(), d); }
    void addPurchase(Purchase p) { purchaseMap.put(p.getSku(), p); }
}
