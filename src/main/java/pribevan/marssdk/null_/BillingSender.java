/*
 * Bridges in-app purchase and e-coin flows between the game core and the Mars agent network. The
 * send methods pack their arguments into string arrays for NetworkManager.sendRequest under a
 * request number. The on...Result callbacks turn server outcomes into extended message "105"
 * events for MarsMain; the first array element names the event and the rest carry details. One
 * lazily created instance is shared through getInstance.
 */
package pribevan.marssdk.null_;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.NetworkManager;
import com.pribevan.mars.platform.external.ErolabsPlatform;

public class BillingSender {

    /**
     * Created on the first getInstance call and reused by every later call.
     */
    private static BillingSender instance;

    public static BillingSender getInstance() {
        if (instance == null) {
            instance = new BillingSender();
        }
        return instance;
    }

    /**
     * Reports billing initialization as succeeded without checking anything first.
     */
    public void sendBillingInit() {
        MarsMain.Instance().SendExtendMessage(
                "105",
                new String[]{
                        ErolabsPlatform.EROLABS_PLATFORM_BILLING_INIT_MSG,
                        ErolabsPlatform.EROLABS_PLATFORM_STATUS_SUCCESS
                }
        );
    }

    public void sendOrderInfo(String orderId, String productId, String purchaseData) {
        // Request 116 carries orderId, productId and purchaseData in parameter order.
        NetworkManager.getInstance().sendRequest(
                NetworkDefine.AgentID.MarsAgent, 116,
                new String[]{orderId, productId, purchaseData}
        );
    }

    public void sendOrderConfirm(String userId, String productId, String purchaseData, String orderId) {
        // The array order differs from the parameter order: orderId goes first, then userId,
        // productId and purchaseData.
        NetworkManager.getInstance().sendRequest(
                NetworkDefine.AgentID.MarsAgent, 118,
                new String[]{orderId, userId, productId, purchaseData}
        );
    }

    public void sendPurchaseRequest(String userId, String productId, String purchaseData, String orderId, String extra, String signature) {
        // The payload order is userId, extra, productId, purchaseData, orderId, signature, which
        // does not follow the parameter list.
        int result = NetworkManager.getInstance().sendRequest(
                NetworkDefine.AgentID.MarsAgent, 115,
                new String[]{userId, extra, productId, purchaseData, orderId, signature}
        );
        // Only a return of -1 counts as failure, and the failure event then carries "-1" as its
        // detail. Any other return value sends nothing more here.
        if (result == -1) {
            MarsMain.Instance().SendExtendMessage(
                    "105",
                    new String[]{
                            ErolabsPlatform.EROLABS_PLATFORM_PURCHASE_FAILED,
                            result + ""
                    }
            );
        }
    }

    public void onPurchaseResult(int responseCode, String userId, String productId, int goldAmount) {
        if (responseCode == 0) {
            // userId (Erolabs' result code) must be non-null when responseCode is 0. Only "0000"
            // counts as success. Any other code fails with that code as the detail, for example
            // "1003"; the toast shows responseCode_userId.
            if (userId.equals("0000")) {
                MarsMain.Instance().SendExtendMessage(
                        "105",
                        new String[]{
                                ErolabsPlatform.EROLABS_PLATFORM_GET_ORDER_LIST,
                                goldAmount + ""
                        }
                );
            } else {
                String errCode = responseCode + "_" + userId;
                UjTools.SafeToast(UjTools.GetStringResource("PurchaseFail") + errCode);
                MarsMain.Instance().SendExtendMessage(
                        "105",
                        new String[]{
                                ErolabsPlatform.EROLABS_PLATFORM_PURCHASE_FAILED,
                                userId
                        }
                );
            }
        } else if (responseCode == 67041) {
            // This code shows no toast. It raises the lost-gold event keyed by productId instead
            // of a failure event.
            MarsMain.Instance().SendExtendMessage(
                    "105",
                    new String[]{
                            ErolabsPlatform.EROLABS_PLATFORM_CREATE_HANDLE_LOST_GOLD_EVENT,
                            productId
                    }
            );
        } else {
            // Any other response code, for example 500, shows the PurchaseFail string followed by
            // "500" and sends "500" as the failure detail. userId is not read on this path, so it
            // may be null here.
            String errDetail = responseCode + "";
            UjTools.SafeToast(UjTools.GetStringResource("PurchaseFail") + errDetail);
            MarsMain.Instance().SendExtendMessage(
                    "105",
                    new String[]{
                            ErolabsPlatform.EROLABS_PLATFORM_PURCHASE_FAILED,
                            errDetail
                    }
            );
        }
    }

    public void onOrderListResult(int unprocessedCount) {
        // Reuses the GET_ORDER_LIST event that a successful purchase sends, here carrying the
        // unprocessed count instead of a gold amount.
        MarsMain.Instance().SendExtendMessage(
                "105",
                new String[]{
                        ErolabsPlatform.EROLABS_PLATFORM_GET_ORDER_LIST,
                        unprocessedCount + ""
                }
        );
    }

    public void sendEcoinUpdate(String userId) {
        // Request 117 with "Update" as the second element. sendUpdateAndPurchase uses the same
        // request number and differs only in that element and its extra fields.
        NetworkManager.getInstance().sendRequest(
                NetworkDefine.AgentID.MarsAgent, 117,
                new String[]{userId, "Update"}
        );
    }

    public void onUpdateEcoinResult(int responseCode, String errMsg, int ecoinBalance) {
        if (responseCode == 0) {
            // The balance is forwarded only on success. On failure, the code and errMsg go out as
            // two separate detail elements.
            MarsMain.Instance().SendExtendMessage(
                    "105",
                    new String[]{
                            ErolabsPlatform.EROLABS_PLATFORM_UPDATE_ECOIN_SUCCEEDED,
                            ecoinBalance + ""
                    }
            );
        } else {
            MarsMain.Instance().SendExtendMessage(
                    "105",
                    new String[]{
                            ErolabsPlatform.EROLABS_PLATFORM_UPDATE_ECOIN_FAILED,
                            responseCode + "",
                            errMsg
                    }
            );
        }
    }

    public void sendUpdateAndPurchase(String userId, String productId, String orderId) {
        // Same request 117 as sendEcoinUpdate, with "Update_And_Purchase" as the mode, followed by
        // productId and orderId.
        NetworkManager.getInstance().sendRequest(
                NetworkDefine.AgentID.MarsAgent, 117,
                new String[]{userId, "Update_And_Purchase", productId, orderId}
        );
    }

    public void onCheckEcoinResult(int responseCode, String errMsg, int ecoinBalance, String productId, int requiredCoins) {
        if (responseCode == 0) {
            // The comparison is strict less-than, so a balance equal to the required amount, for
            // example 100 and 100, counts as enough.
            if (ecoinBalance < requiredCoins) {
                MarsMain.Instance().SendExtendMessage(
                        "105",
                        new String[]{
                                ErolabsPlatform.EROLABS_PLATFORM_CHECK_ECOIN_NOT_ENOUGH,
                                ecoinBalance + "", productId, requiredCoins + ""
                        }
                );
            } else {
                MarsMain.Instance().SendExtendMessage(
                        "105",
                        new String[]{
                                ErolabsPlatform.EROLABS_PLATFORM_CHECK_ECOIN_ENOUGH,
                                ecoinBalance + "", productId, requiredCoins + ""
                        }
                );
            }
        } else {
            // A failed check reports through the UPDATE_ECOIN_FAILED event, the same one
            // onUpdateEcoinResult uses, with the code and errMsg as details.
            MarsMain.Instance().SendExtendMessage(
                    "105",
                    new String[]{
                            ErolabsPlatform.EROLABS_PLATFORM_UPDATE_ECOIN_FAILED,
                            responseCode + "",
                            errMsg
                    }
            );
        }
    }
}
