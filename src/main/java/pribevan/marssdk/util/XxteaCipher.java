/*
 * XXTEA encryption of strings. encrypt turns the text into little-endian 32-bit words plus a
 * trailing length word, runs the block rounds with a four-word key built from the password bytes,
 * and Base64-encodes the result. decrypt undoes each step and uses the length word to drop
 * padding; any exception while decrypting yields an empty string.
 */
package pribevan.marssdk.util;

import com.pribevan.mars.core.common.utils.Base64Kit;

public class XxteaCipher{
    private static int DELTA = 0x9e3779b9;
    /**
     * Round mixing function; & binds tighter than ^, so the index (p & 3) ^ e stays within 0–3.
     */
    private static int MX(int z, int y, int sum, int p, int e, int[] k) {
        return (((z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4)) ^ ((sum ^ y) + (k[p & 3 ^ e] ^ z)));
    }

    /**
     * 加密。
     *
     * @param data
     *            待加密的字串。
     * @param pwd
     *            密碼字串。
     * @return Base64加密後的字串。
     */
    public static String encrypt(String data, String pwd) {
        byte[] text = data.getBytes();
        byte[] key = pwd.getBytes();
        byte[] ret = xxteaEncrypt(text, key);
        return Base64Kit.Trimmed_Encode(ret);
    }

    /**
     * 解密。
     *
     * @param data
     *            待解密的字串(Base64加密)。
     * @param pwd
     *            密碼字串。
     * @return 解密後的字串。
     */
    public static String decrypt(String data, String pwd) {
        // 防止解密失敗，程式崩潰
        try{
            // If the decrypted length word exceeds the data, toByteArray returns null. new String
            // then throws, and the catch returns an empty string.
            byte[] text = Base64Kit.Trimmed_Decode(data);
            byte[] key = pwd.getBytes();
            byte[] ret = xxteaDecrypt(text, key);
            return new String(ret);
        }catch (Exception e){
            return "";
        }
    }



    private static byte[] xxteaEncrypt(byte[] data, byte[] pwd) {
        if (data.length == 0) {
            return data;
        }
        return toByteArray(encryptBlock(toIntArray(data, true), toIntArray(pwd, false)), false);
    }

    private static byte[] xxteaDecrypt(byte[] data, byte[] pwd) {
        if (data.length == 0) {
            return data;
        }
        // Ciphertext is already whole words, so no length is appended here; the last decrypted
        // word is read back as the byte length.
        return toByteArray(decryptBlock(toIntArray(data, false), toIntArray(pwd, false)), true);
    }

    private static int[] encryptBlock(int[] v, int[] k) {
        int n = v.length - 1;

        // Fewer than two words are returned unchanged; encrypted input always has at least two
        // because of the length word.
        if (n < 1) {
            return v;
        }
        // A short password is zero-padded to four words. Words past the fourth are never indexed,
        // so only the first 16 password bytes matter.
        if (k.length < 4) {
            int[] key = new int[4];

            System.arraycopy(k, 0, key, 0, k.length);
            k = key;
        }
        int z = v[n], y = v[0], sum = 0, e;
        // Fewer rounds for longer blocks: 2 words give 6 + 52/2 = 32 rounds, and 14 words give 6 +
        // 52/14 = 9.
        int p, q = 6 + 52 / (n + 1);

        while (q-- > 0) {
            sum += DELTA;
            e = sum >>> 2 & 3;
            for (p = 0; p < n; p++) {
                y = v[p + 1];
                z = v[p] += MX(z, y, sum, p, e, k);
            }
            y = v[0];
            z = v[n] += MX(z, y, sum, p, e, k);
        }
        return v;
    }

    private static int[] decryptBlock(int[] v, int[] k) {
        int n = v.length - 1;

        if (n < 1) {
            return v;
        }
        if (k.length < 4) {
            int[] key = new int[4];

            System.arraycopy(k, 0, key, 0, k.length);
            k = key;
        }
        int z = v[n], y = v[0], sum, e;
        int p, q = 6 + 52 / (n + 1);

        // Starts at the sum encryption ended on, with the same int wraparound. Since DELTA is odd,
        // the sum reaches zero after exactly q rounds.
        sum = q * DELTA;
        while (sum != 0) {
            e = sum >>> 2 & 3;
            // Each word is undone after its right neighbour has been restored, while its left
            // neighbour is still in the state encryption saw.
            for (p = n; p > 0; p--) {
                z = v[p - 1];
                y = v[p] -= MX(z, y, sum, p, e, k);
            }
            z = v[n];
            y = v[0] -= MX(z, y, sum, p, e, k);
            sum -= DELTA;
        }
        return v;
    }

    private static int[] toIntArray(byte[] data, boolean includeLength) {
        // Rounds the word count up: 5 bytes give 2 words, and with the length word the array has 3
        // ints, the last holding 5.
        int n = (data.length & 3) == 0 ? (data.length >>> 2) : ((data.length >>> 2) + 1);
        int[] result;

        if (includeLength) {
            result = new int[n + 1];
            result[n] = data.length;
        } else {
            result = new int[n];
        }
        n = data.length;
        for (int i = 0; i < n; i++) {
            // Byte i goes into word i/4 at bit offset 8·(i mod 4). The 0xff mask stops negative
            // bytes from sign-extending into higher bytes.
            result[i >>> 2] |= (0x000000ff & (int) data[i]) << ((i & 3) << 3);
        }
        return result;
    }

    private static byte[] toByteArray(int[] data, boolean includeLength) {
        int n = data.length << 2;

        if (includeLength) {
            int m = data[data.length - 1];

            // n still counts the length word's own four bytes; a larger stored length is rejected
            // with null.
            if (m > n) {
                return null;
            } else {
                n = m;
            }
        }
        byte[] result = new byte[n];

        for (int i = 0; i < n; i++) {
            result[i] = (byte) ((data[i >>> 2] >>> ((i & 3) << 3)) & 0xff);
        }
        return result;
    }
}
