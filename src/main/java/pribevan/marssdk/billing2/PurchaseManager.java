/*
 * Moves Google Play purchases through a backend check before they are consumed. Purchases
 * collected by addMarsPurchase are reported to the backend as request 37 by reportOrders.
 * applyPurchase then sorts them by the backend's result code, consumes the finished ones at once
 * and hands the rest to Mars as message 2/17 with their designer ids. removeProcessedItem, or
 * startVerification for every pending purchase, fills m_SkipItem, and sendCurrentPurchase sends
 * its head as request 38. Each later sendNextPurchase marks that purchase finished and sends the
 * next one, consuming the whole finished batch once m_SkipItem runs dry. All state lives in one
 * lazily created instance.
 */
package pribevan.marssdk.billing2;

import com.android.billingclient.api.Purchase;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.NetworkManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 購買管理員
 * 負責購買流程的資料管理
 */
public class PurchaseManager {
    /**
     * Purchases added by addMarsPurchase and waiting for reportOrders; applyPurchase reads them
     * and then empties the list.
     */
    private List<Purchase> m_ReceivedItem = new ArrayList<>();
    /**
     * Purchases counted as done, consumed through GoogleBillingManager as one batch and then
     * cleared.
     */
    private List<Purchase> m_FinishedItem = new ArrayList<>();
    /**
     * Purchases the backend reported as unprocessed, kept until removeProcessedItem names them or
     * startVerification takes them all.
     */
    private List<Purchase> m_PendingItem = new ArrayList<>();
    /**
     * Queue of purchases still to be sent one at a time as request 38; sendCurrentPurchase removes
     * its head.
     */
    private List<Purchase> m_SkipItem = new ArrayList<>();

    /**
     * Maps order id to designer id for pending purchases; applyPurchase fills it and
     * getOrderDesignJson reads it.
     */
    private Map<String, String> m_OrderDesignMap = new HashMap<>();

    /**
     * The purchase sent last; it is counted as finished when sendNextPurchase next runs.
     */
    private Purchase m_CurrentItem = null;

    private static PurchaseManager purchaseManager = null;

    /**
     * Created on the first call without locking; later calls return the same instance.
     */
    public static PurchaseManager getInstance() {
        if (purchaseManager == null) {
            purchaseManager = new PurchaseManager();
        }
        return purchaseManager;
    }

    /**
     * 將待驗證的商品，加入到驗證對列
     */
    public void addMarsPurchase(Purchase purchase) {
        m_ReceivedItem.add(purchase);
    }

    /**
     * 取得待驗證項目數量
     */
    public int getItemCount() {
        // Counts purchases still queued in m_SkipItem for sending, not those in m_PendingItem.
        return m_SkipItem.size();
    }

    /**
     * 清除待驗證項目
     */
    public void clearInFlight() {
        // Drops the items still queued for sending; pending items stay with Mars.
        m_SkipItem.clear();
    }

    /**
     * 取得待驗證項目的設計師ID，Json格式
     */
    private String getOrderDesignJson() {
        // Adds one entry per pending purchase that has a designer entry, keyed by order id. For
        // order A with first SKU gem and designer d7 the result is
        // {"A":{"productID":"gem","designID":"d7"}}. A JSONException is logged and whatever was
        // built so far is returned.
        JSONObject result = new JSONObject();
        try {
            for (int i = 0; i < m_PendingItem.size(); i++) {
                Purchase purchase = m_PendingItem.get(i);
                if (m_OrderDesignMap.containsKey(purchase.getOrderId())) {
                    JSONObject order = new JSONObject();
                    // Only the first SKU of the purchase is reported.
                    order.put("productID", purchase.getSkus().get(0));
                    order.put("designID", m_OrderDesignMap.get(purchase.getOrderId()));
                    result.put(purchase.getOrderId(), order);
                }
            }
        } catch (JSONException e) {
            UjLog.printStackTrace(e);
        }

        return result.toString();
    }

    /**
     * 驗證下一筆購買
     */
    public void sendNextPurchase() {
        // The purchase sent last is treated as done once the next step starts.
        if (m_CurrentItem != null) {
            m_FinishedItem.add(m_CurrentItem);
            m_CurrentItem = null;
        }

        if (m_SkipItem.size() > 0) {
            sendCurrentPurchase();
        }
        else {
            // 驗證完成，回報Google說已經處理好了
            GoogleBillingManager.getInstance().consumePurchases(new ArrayList<Purchase>(m_FinishedItem));
            m_FinishedItem.clear();
        }
    }

    /**
     * 送出目前訂單
     */
    public void sendCurrentPurchase() {
        if (m_SkipItem.size() <= 0) {
            return;
        }

        // Removing the head means each purchase is sent only once; it stays in m_CurrentItem until
        // sendNextPurchase.
        m_CurrentItem = m_SkipItem.remove(0);

        String accountType = GoogleBillingManager.getInstance().getUserId();
        String ugsSessionKey = GoogleBillingManager.getInstance().getSessionKey();
        String deviceSerial = GoogleBillingManager.getInstance().getDeviceId();

        // Request 38 carries the user id, session key, device id, purchase signature and original
        // JSON, in that order.
        NetworkManager.getInstance().sendRequest(
                NetworkDefine.AgentID.MarsAgent, 38,
                new String[]{
                        accountType,
                        ugsSessionKey,
                        deviceSerial,
                        m_CurrentItem.getSignature(),
                        m_CurrentItem.getOriginalJson()});
    }

    /**
     * 將待處理的訂單移入送出列表，開始逐筆驗證
     */
    public void startVerification() {
        if (m_PendingItem.size() <= 0) {
            return;
        }

        // Any queue left from an earlier round is replaced by every pending purchase, so no
        // selection from Mars is applied.
        m_SkipItem.clear();
        m_SkipItem.addAll(m_PendingItem);
        m_PendingItem.clear();

        sendCurrentPurchase();
    }

    /**
     * 回報訂單給後台
     */
    public void reportOrders() {
        // m_ReceivedItem is not cleared here because applyPurchase needs it to match the backend's
        // answer.
        if (m_ReceivedItem.size() <= 0) {
            return;
        }

        Map<String, String> dataMap = new HashMap<String, String>();
        for (int i=0; i<m_ReceivedItem.size(); i++){
            Purchase purchase = m_ReceivedItem.get(i);
            // Entries are keyed by order id, so two purchases with the same id collapse into one
            // entry holding the later SKU.
            dataMap.put(purchase.getOrderId(), purchase.getSkus().get(0));
        }
        JSONObject dataJson = new JSONObject(dataMap);
        NetworkManager.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, 37,
                new String[]{dataJson.toString()});
    }


    /**
     * 將後台回覆的結果，區別給兩個 List
     * 1. 已經處理完的項目，準備給Google信息後移除
     * 2. 未處理的項目，準備給Mars做處理
     * @param serverResponse 後台的回應，key->OrderId, value->result
     * @param designResponse 後台的回應，key->OrderId, value->designerId
     */
    public void applyPurchase(Map<String, String> serverResponse, Map<String, String> designResponse) {
        // Each response starts a fresh round and discards the lists from any earlier one,
        // including purchases still queued for sending.
        m_PendingItem.clear();
        m_FinishedItem.clear();
        m_SkipItem.clear();
        m_OrderDesignMap.clear();

        for (int i=0; i<m_ReceivedItem.size(); i++) {
            Purchase purchase = m_ReceivedItem.get(i);
            if (serverResponse.containsKey(purchase.getOrderId())) {
                // A non-numeric result throws NumberFormatException, which is not caught here.
                int result = Integer.parseInt(serverResponse.get(purchase.getOrderId()));
                // Codes 60 and 100 mark an order the backend already handled. Any other code, for
                // example 0, sends the order on to Mars.
                if (result == 60 || result == 100) {
                    // 已經處理完的訂單
                    m_FinishedItem.add(purchase);
                } else {
                    // 未處理的訂單，準備給Mars
                    m_PendingItem.add(purchase);
                    m_OrderDesignMap.put(purchase.getOrderId(), designResponse.get(purchase.getOrderId()));
                }
            }
            else {
                // Orders missing from the response are only logged, and clearing m_ReceivedItem
                // below drops them from this round.
                UjLog.LogWarn("can't find " + purchase.getOrderId() + " info");
            }
        }

        m_ReceivedItem.clear();

        // 真正移除在Google背景裡已經完成的訂單
        if (m_FinishedItem.size() > 0) {
            // 驗證完成，回報Google說已經處理好了
            GoogleBillingManager.getInstance().consumePurchases(new ArrayList<Purchase>(m_FinishedItem));
            m_FinishedItem.clear();
        }

        // 將待處理的訂單及設計師ID交給Mars
        if (m_PendingItem.size() > 0) {
            MarsMain.Instance().SendMessage("2", "17", new String[]{getOrderDesignJson()});
        }
    }

    /**
     * 將Mars回報的訂單從待處理列表移出並送出驗證
     * @param processedOrderId Mars回報的訂單
     */
    public void removeProcessedItem(String[] processedOrderId) {
        // With nothing pending the call is ignored and m_SkipItem is left as it was.
        if (m_PendingItem.size() <= 0) {
            return;
        }

        m_SkipItem.clear();

        // 將待處理的項目，加入到準備處理的列表
        for (int i=0; i<processedOrderId.length; ++i) {
            // For each id, only the first pending purchase with that order id is queued, and ids
            // with no match are skipped. Queue order follows the given ids: ids [B, X, A] with
            // pending [A, B, C] queue [B, A] and leave C pending.
            String oid = processedOrderId[i];
            for (int j=0; j<m_PendingItem.size(); ++j) {
                Purchase purchase = m_PendingItem.get(j);
                if (purchase.getOrderId().equals(oid)) {
                    m_SkipItem.add(purchase);
                    break;
                }
            }
        }

        // 從待處理的項目中移除
        m_PendingItem.removeAll(m_SkipItem);

        // 送出下一個項目
        sendCurrentPurchase();
    }
}
