/*
 * Holds one billing product as a JSONObject, built either from a JSON string or from a Play
 * Billing `ProductDetails`. Every getter reads a key with `optString`, so a missing key yields an
 * empty string. `originalJson` is re-serialized from the object rather than kept verbatim from the
 * input.
 */
package com.pribevan.mars.googlebilling.data;

import com.android.billingclient.api.ProductDetails;

import org.json.JSONException;
import org.json.JSONObject;

public class UJBillingProduct 
{
    private String originalJson = "";
    private JSONObject productJson = new JSONObject();

    public UJBillingProduct(String oriJson) throws JSONException 
    {
        productJson = new JSONObject(oriJson);
        // Re-serialized from the parsed object, so spacing and key order may differ from
        // `oriJson`.
        originalJson = productJson.toString();
    }

    public String getCurrencyCode() {
        return productJson.optString("price_currency_code");
    }

    public String getDescription() {
        return productJson.optString("description");
    }

    public String getFormattedPrice() {
        return productJson.optString("format_price");
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getPrice() {
        return productJson.optString("price_amount");
    }

    public String getProductId() {
        return productJson.optString("productId");
    }

    /**
     * Returns the live object. Changes made to it are not reflected in `getOriginalJson`, which
     * was serialized at construction.
     */
    public JSONObject getProductJsonObj() {
        return productJson;
    }

    public String getTitle() {
        return productJson.optString("title");
    }

    @Override
    public String toString() {
        return "UJBillingProduct => " + this.getOriginalJson();
    }

    public UJBillingProduct(ProductDetails pDetails) throws JSONException 
    {
        JSONObject mJson = new JSONObject();
        mJson.put("type", pDetails.getProductType());
        mJson.put("productId", pDetails.getProductId());
        mJson.put("title", pDetails.getTitle());
        mJson.put("description", pDetails.getDescription());
        // Products without one-time purchase offer details leave out all three price keys, so
        // `getPrice`, `getFormattedPrice` and `getCurrencyCode` return empty strings for them.
        if(pDetails.getOneTimePurchaseOfferDetails() != null)
        {
            // Micros are converted to units by float division. For example, 1990000 / 1000000f
            // gives 1.99, stored as the string "1.99".
            mJson.put("price_amount" , String.valueOf(pDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros() / 1000000f));
            mJson.put("format_price" , pDetails.getOneTimePurchaseOfferDetails().getFormattedPrice());
            mJson.put("price_currency_code", pDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
        }
        this.productJson = mJson;
        this.originalJson = this.productJson.toString();
    }
}
