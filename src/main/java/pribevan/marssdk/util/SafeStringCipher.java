/*
 * Wraps a string with a key check. encrypt packs five comma-separated fields: n, Base64 of the
 * target, m, the key XXTEA-encrypted with m's digits as password, and 5000 − n − m, then
 * Base64-encodes the whole. decrypt reverses this and returns the target only if the key field
 * decrypts to the given key and the three numbers sum to 5000. The failures it detects log a tag
 * and return an empty string.
 */
package pribevan.marssdk.util;

import android.util.Log;

import com.pribevan.mars.core.common.utils.Base64Kit;
import com.pribevan.mars.core.common.utils.UjLog;

import pribevan.marssdk.new_.SeededRandom;

public class SafeStringCipher {
    public static String decrypt(String target, String key) {
        String ret = "";

        byte[] encryptedString = Base64Kit.Trimmed_Decode(target);
        if(encryptedString == null){
            Log.e("NG", "Decrypt error 0");
            return ret;
        }
        String originalString = new String(encryptedString);
        // Relies on no field containing a comma; anything other than five fields is rejected.
        String[] parameters = originalString.split(",");
        if(parameters.length!=5){
            Log.e("NG", " Decrypt error 1");
            return ret;
        }

        int p1 = Integer.parseInt(parameters[0]);
        String p2 = parameters[1];
        int p3 = Integer.parseInt(parameters[2]);
        String p4 = parameters[3];
        int p5 = Integer.parseInt(parameters[4]);

        String result = XxteaCipher.decrypt(p4, Integer.toString(p3));
        if(result.equals(key)){
            int sum = p1 + p3 + p5;
            if(sum == 5000) {
                ret = new String(Base64Kit.Decode(p2));
            }else{
                Log.e("NG", "Decrypt error 3");
            }

        }else{
            Log.e("NG", " Decrypt error 2");
        }

        return ret;
    }

    public static String encrypt(String target, String key){
        int n = SeededRandom.nextInt(0, 1000);
        int m = SeededRandom.nextInt(0, 1000);
        // Example: n = 300 and m = 450 give e = 4250, so decrypt's sum check sees 5000 and uses
        // "450" as the key password.
        int e = 5000 - (n + m);
        String r = "";


        try {
            String token = Base64Kit.Encode(target.getBytes());
            String keyStr = XxteaCipher.encrypt(key, Integer.toString(m));
            String encStr = String.format("%d,%s,%d,%s,%d", n, token, m, keyStr, e);

            r= Base64Kit.Trimmed_Encode(encStr.getBytes());
        } catch (Exception e1) {
            UjLog.printStackTrace(e1);
        }
        return r;
    }
}
