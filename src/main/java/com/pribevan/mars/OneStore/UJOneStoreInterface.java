/*
 * Flattens each one-store result into {message id, status as text, data...} and sends it through
 * MarsMain on channel "101". For example, PassVerifyOrderResult(0, {"a", "b"}) sends {"2", "0",
 * "a", "b"}.
 */
package com.pribevan.mars.OneStore;

import com.pribevan.mars.core.MarsMain;

/**
 * Passes the one-store request results to the OneStore module on extend channel "101"
 * (ExtendedPlatform.OneStorePassMessage). Each message is {message id, status, data...}; the
 * message ids follow the request actions 1 to 4.
 */
public class UJOneStoreInterface {
    /**
     * These ids are public and non-final, so assigning one changes what every later message
     * carries.
     */
    public static String ONESTORE_CREATE_ORDER_MSG = "1";
    public static String ONESTORE_VERIFY_ORDER_MSG = "2";
    public static String ONESTORE_REQUEST_UJ_ORDER_LIST_MSG = "3";
    public static String ONESTORE_REQUEST_ALL_PRODUCT_ID_MSG = "4";

    private static UJOneStoreInterface instance = null;

    public static UJOneStoreInterface Instance() {
        if (instance == null) {
            instance = new UJOneStoreInterface();
        }
        return instance;
    }

    public void PassCreateOrderResult(int status, String[] datas) {
        passMessage(ONESTORE_CREATE_ORDER_MSG, status, datas);
    }

    public void PassVerifyOrderResult(int status, String[] datas) {
        passMessage(ONESTORE_VERIFY_ORDER_MSG, status, datas);
    }

    public void PassRequestUJOrderListResult(int status, String[] datas) {
        passMessage(ONESTORE_REQUEST_UJ_ORDER_LIST_MSG, status, datas);
    }

    public void PassRequestAllProductIDResult(int status, String[] datas) {
        passMessage(ONESTORE_REQUEST_ALL_PRODUCT_ID_MSG, status, datas);
    }

    /**
     * A null datas throws at datas.length; an empty array sends just the id and the status.
     */
    private void passMessage(String messageId, int status, String[] datas) {
        String[] message = new String[datas.length + 2];
        message[0] = messageId;
        message[1] = String.valueOf(status);
        System.arraycopy(datas, 0, message, 2, datas.length);
        MarsMain.Instance().SendExtendMessage("101", message);
    }
}
