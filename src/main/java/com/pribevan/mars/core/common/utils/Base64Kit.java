/*
 * Wraps Android's Base64 with NO_WRAP, so no line breaks are written or expected, and adds
 * URL-safe variants that swap '+' and '/' for '-' and '_'. The unpadded form strips trailing '='
 * on encode, and Trimmed_Decode puts it back before decoding. The private trim helpers also strip
 * surrounding whitespace as well as the given character.
 */
package com.pribevan.mars.core.common.utils;

import android.util.Base64;

public class Base64Kit {

    public static byte[] Decode(String text)
    {
        return android.util.Base64.decode(text, android.util.Base64.NO_WRAP);
    }

    public static String Encode(byte[] data)
    {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }

    public static String TrimAll(String text, char c)
    {
        text = trimLeading(text, c);
        text = trimTrailing(text, c);
        return text;
    }

    /**
     * Maps URL-safe characters back, pads with '=' to a multiple of four, then decodes, and
     * returns null on any failure instead of throwing. Example: 6 characters get (4 - 6 % 4) % 4 =
     * 2 '=' added, while 8 characters get none.
     */
    public static byte[] Trimmed_Decode(String text)
    {
        try {
            text = text.replace('-', '+').replace('_', '/').trim();
            text = padRight(text, text.length() + (4 - text.length() % 4) % 4, '=');
            return Decode(text);
        }catch(Exception ex) {
            return null;
        }
    }

    /**
     * The output has no '=' padding, so Trimmed_Decode is the matching reader.
     */
    public static String Trimmed_Encode(byte[] data)
    {
        return trimTrailing(Urlsafe_Encode(data), '=');
    }

    public static byte[] Urlsafe_Decode(String text)
    {
        text = text.replace('-', '+').replace('_', '/');
        return android.util.Base64.decode(text, android.util.Base64.NO_WRAP);
    }

    public static String Urlsafe_Encode(byte[] data)
    {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP).replace('+', '-').replace('/', '_');
    }

    // Left-aligns the text in a field of the given length and fills the rest with c.
    private static String padRight(String text, int len, char c)
    {
        // An empty text with no padding needed gives len 0, which is returned without formatting.
        if (len == 0)
        {
            return text;
        }
        return String.format("%1$-" + len + "s", text).replace(' ', c);
    }

    private static String trimLeading(String text, char c)
    {
        if (text.isEmpty())
        {
            return text;
        }

        text = text.trim();
        int i;
        for (i = 0; i < text.length() && text.charAt(i) == c; ++i);
        return text.substring(i).trim();
    }

    private static String trimTrailing(String text, char c)
    {
        if (text.isEmpty())
        {
            return text;
        }

        text = text.trim();
        int i = text.length() - 1;
        // Walks back over trailing c: "ab==" stops at i = 1 and keeps "ab", while a string made
        // only of c returns "".
        while (i >= 0 && text.charAt(i) == c)
        {
            i--;

            if(i<0)
            {
                return "";
            }
        }

        return text.substring(0, i + 1).trim();
    }
}
