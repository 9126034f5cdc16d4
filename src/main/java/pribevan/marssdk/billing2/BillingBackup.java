/*
 * Keeps billing orders in memory, keyed by order id with each order a map of string fields, and
 * mirrors them to the preferences store under "Billing_Consume_Backup" as one JSON object.
 * loadBackup replaces the memory copy from the stored JSON, saveBackup writes the memory copy
 * back, and removeOrder deletes one order and saves at once. An empty map is stored as an empty
 * string, which loadBackup in turn treats as nothing to load.
 */
package pribevan.marssdk.billing2;

import com.pribevan.mars.core.common.utils.UjLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import pribevan.marssdk.storage.PrefsStore;

public class BillingBackup
{
    private final Map<String, Map<String, String>> orders;
    private String pendingData = "";
    private final List<String> processedOrders = new ArrayList<>();


    public BillingBackup()
    {
        this.orders = new HashMap<>();
    }

    public Map<String, Map<String, String>> getOrders()
    {
        // Copies only the outer map; the inner field maps are the same objects the backup holds.
        return new HashMap<>(this.orders);
    }

    public void saveBackup()
    {
        try
        {
            if (this.orders.isEmpty())
            {
                PrefsStore.getInstance().setString("Billing_Consume_Backup", "");
                return;
            }
            JSONObject allOrderData = new JSONObject();
            for (String orderId : this.orders.keySet())
            {
                JSONObject orderData = new JSONObject();
                Map<String, String> originOrderData = this.getOrderData(orderId);
                for (String key : originOrderData.keySet())
                {
                    // For example, order "A" with fields {sku: x} is stored as {"A":{"sku":"x"}}.
                    orderData.put(key, originOrderData.get(key));
                }
                allOrderData.put(orderId, orderData);
            }
            PrefsStore.getInstance().setString("Billing_Consume_Backup", allOrderData.toString());
        }
        catch (JSONException e)
        {
            UjLog.LogWarn(e.getMessage());
        }
    }

    public void loadBackup()
    {
        String backup = PrefsStore.getInstance().getString("Billing_Consume_Backup", "");
        // With nothing stored, the in-memory orders are kept as they are, not cleared.
        if (backup.equals(""))
        {
            PrefsStore.getInstance().setString("Billing_Consume_Backup", "");
            return;
        }
        // Cleared only once there is data, so a JSON failure part-way leaves just the orders
        // parsed before it.
        this.orders.clear();
        try
        {
            JSONObject allOrderData = new JSONObject(PrefsStore.getInstance().getString("Billing_Consume_Backup", new JSONObject().toString()));
            Iterator<String> orderIds = allOrderData.keys();
            while (orderIds.hasNext())
            {
                String orderId = orderIds.next();
                JSONObject orderData = allOrderData.getJSONObject(orderId);
                Map<String, String> originOrderData = new HashMap<>();
                Iterator<String> keys = orderData.keys();
                while (keys.hasNext())
                {
                    String key = keys.next();
                    // optString turns non-string values, such as numbers, into their text form.
                    originOrderData.put(key, orderData.optString(key));
                }
                this.orders.put(orderId, originOrderData);
            }
        }
        catch (JSONException e)
        {
            UjLog.LogWarn(e.getMessage());
        }
    }

    public Map<String, String> getOrderData(String orderId)
    {
        return this.orders.containsKey(orderId) ? this.orders.get(orderId) : null;
    }


    public void removeOrder(String orderId)
    {
        if (this.orders.containsKey(orderId))
        {
            UjLog.LogDebug("remove consume order data ...=>" + orderId);
            this.orders.remove(orderId);
            // Saves at once so the stored backup drops the order too; an unknown id writes
            // nothing.
            this.saveBackup();
        }
    }
}
