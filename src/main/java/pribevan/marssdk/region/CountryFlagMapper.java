/*
 * Returns a distinct single-bit int for each of seven country codes, so several can be OR-ed
 * together.
 */
package pribevan.marssdk.region;

/**
 * Maps a country code to its bit flag.
 */
public class CountryFlagMapper
{
    public static int getFlag(String code)
    {
        switch (code)
        {
            case "TW":
                return 1;
            case "HK":
                return 2;
            case "SG":
                return 8;
            case "MY":
                return 16;
            case "TH":
                return 32;
            case "ID":
                return 64;
            case "VN":
                return 128;

        }
        // Matching is case-sensitive, so "tw" or an unknown code gives 0.
        return 0;
    }
}
