/*
 * Eagerly created singleton that forwards gift-code operations to GiftCodeManager. A non-zero code
 * from querying or redeeming is also sent to MarsMain as message "20", with sub-code "2" for a
 * query and "1" for a redeem, and the code as a one-element string array. The callback interface
 * only declares result events; nothing here calls it.
 */
package com.pribevan.mars.bridge;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;

import pribevan.marssdk.giftcode.GiftCodeManager;

public class MarsGiftCodeBridge {
    private static final MarsGiftCodeBridge INSTANCE = new MarsGiftCodeBridge();
    public static IGiftCodeCallback Callback;
    private GiftCodeManager giftCode = null;
    private MarsGiftCodeBridge(){
        try {
            // If this throws, the error is logged and giftCode stays null.
            giftCode = GiftCodeManager.getInstance();
        } catch (Exception e) {
            UjLog.printStackTrace(e);
        }
    }


    public static MarsGiftCodeBridge getInstance(){
        return INSTANCE;
    }

    public int OpenGiftCodePanel() {
        return giftCode.initWithCurrentCharacter();
    }
    /**
     * Returns GiftCodeManager's code unchanged; any exception is logged and turned into 41005
     * without sending a message.
     */
    public int QueryGifts() {

        int errorCode = 0;
        try {
            errorCode = giftCode.prepareGiftCodeData();
            if (errorCode !=0) {
                MarsMain.Instance().SendMessage("20", "2", new String[]{String.valueOf(errorCode)});
            }
            return errorCode;
        } catch (Exception e) {
            UjLog.printStackTrace(e);
            return 41005;
        }
    }
    /**
     * Same flow as QueryGifts, with sub-code "1"; for example, a redeem result of 7 sends {"7"}
     * and returns 7.
     */
    public int redeemGiftCode(String code) {
        int errorCode = 0;
        try {
            errorCode = giftCode.redeemCode(code);

            if (errorCode !=0) {
                MarsMain.Instance().SendMessage("20", "1", new String[]{String.valueOf(errorCode)});
            }
            return errorCode;
        } catch (Exception e) {
            UjLog.printStackTrace(e);
            return 41005;
        }

    }

    public int OpenGiftCodePanel(String code, String country, String itemPriceLocal) {
        return giftCode.initCharacterData(code, country, itemPriceLocal);
    }


    public interface IGiftCodeCallback{
        void doEventNewGiftIsComing(String[] args);
        void doEventQueryGiftsResult(int resultCode, String[] args);
        void doEventRedeemCodeResult(int resultCode, String[] args);
    }
}
