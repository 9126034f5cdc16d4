package pribevan.marssdk.billing;

import com.android.billingclient.api.Purchase;

import org.json.JSONException;

/**
 * A purchase with the state of its handling: the uj order id, the step it is at (2 = found by a
 * query and waiting for verification, 5 = verified and waiting to be consumed), the last result
 * code and the number of failed verifications.
 */
public class PurchaseRecord extends Purchase {
    private String ujOrderId = "";
    private int purchaseStep = 0;
    private int resultCode = 0;
    private int verifyFailedTimes = 0;

    public PurchaseRecord(String originalJson, String signature) throws JSONException {
        super(originalJson, signature);
        // The purchase flow carries the uj order id as the obfuscated profile id (guess: the order
        // reply fills both obfuscated ids, and the profile id is taken as the order's).
        Purchase.AccountIdentifiers identifiers = getAccountIdentifiers();
        if (identifiers != null && identifiers.getObfuscatedProfileId() != null) {
            ujOrderId = identifiers.getObfuscatedProfileId();
        }
    }

    public static PurchaseRecord fromPurchase(Purchase purchase) throws JSONException {
        return new PurchaseRecord(purchase.getOriginalJson(), purchase.getSignature());
    }

    /**
     * True for a purchase made through the game's own purchase flow, which sets the obfuscated ids.
     */
    public boolean isChargeByPlayer() {
        return getAccountIdentifiers() != null;
    }

    public String getGoogleOrderId() {
        return getOrderId();
    }

    public String getUjOrderId() {
        return ujOrderId;
    }

    public void setUjOrderId(String ujOrderId) {
        this.ujOrderId = ujOrderId;
    }

    public void setStatus(int purchaseStep) {
        this.purchaseStep = purchaseStep;
    }

    public int getPurchaseStep() {
        return purchaseStep;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public void incrementVerifyFailedTimes() {
        verifyFailedTimes++;
    }

    public int getVerifyFailedTimes() {
        return verifyFailedTimes;
    }

    /**
     * Keeps what an earlier record of the same purchase learned: its failed verifications and,
     * when this record has none, its uj order id.
     */
    public void mergeFrom(PurchaseRecord older) {
        verifyFailedTimes = Math.max(verifyFailedTimes, older.verifyFailedTimes);
        if (ujOrderId.equals("")) {
            ujOrderId = older.ujOrderId;
        }
    }
}
