/*
 * Static lookup tables of phone number prefixes, filled in static initializers. codeAliases maps
 * one prefix form to another; for example, "+88609" maps to "+8869" by dropping the "0" after the
 * leading digits. regionCodes maps integer keys to lists of prefixes. Several of those list
 * entries are alias targets, such as "+8869", "+821" and "+628". Both maps are public HashMaps
 * that any code can change.
 */
package pribevan.marssdk.future;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class PhoneCodeMap {
    public static HashMap<String,String> codeAliases;
    static
    {
        codeAliases = new HashMap<>();
        codeAliases.put("+88609","+8869");
        codeAliases.put("+8201","+821");
        codeAliases.put("010","+8210");
        codeAliases.put("+600","+60");
        codeAliases.put("+6208","+628");
        codeAliases.put("+6606","+666");
        codeAliases.put("+6608","+668");
        codeAliases.put("+6609","+669");
        codeAliases.put("+6309","+639");
        codeAliases.put("+810", "+81");
        codeAliases.put("+8601","+861");
    }
    public static HashMap<Integer,List<String>> regionCodes;
    static {
        regionCodes = new HashMap<>();
        regionCodes.put(11, Arrays.asList("+65"));
        // Lists may share prefixes: "+60" appears under both 12 and 13, and "+628" appears under
        // 13, 14 and 15.
        regionCodes.put(12, Arrays.asList("+852","+853","+60","+666","+668","+669"));
        regionCodes.put(13, Arrays.asList("+8869","+821","+60","+628","+63","+81"));
        regionCodes.put(14, Arrays.asList("+628","+861"));
        // Arrays.asList gives fixed-size lists, and this singleton list cannot be changed at all,
        // so adding to any of these lists throws.
        regionCodes.put(15, Collections.singletonList("+628"));
    }
}
