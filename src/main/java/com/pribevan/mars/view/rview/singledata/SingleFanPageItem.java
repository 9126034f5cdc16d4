package com.pribevan.mars.view.rview.singledata;

import java.util.ArrayList;

import pribevan.marssdk.social.SocialEntry;
import pribevan.marssdk.social.SocialManager;

/**
 * Row model for a fan-page entry. menuType is the index of the entry in SocialManager's list; the
 * title and icon are looked up from it.
 */
public class SingleFanPageItem {
    public int menuType;

    /**
     * The entry's name, or an empty title for an index outside the list.
     */
    public static String getMenuTitle(int menuType) {
        SocialEntry entry = getEntry(menuType);
        return entry == null ? "" : entry.name;
    }

    /**
     * The circle icon of the entry's platform, or an empty name for an unknown platform.
     */
    public static String getIconName(int menuType) {
        SocialEntry entry = getEntry(menuType);
        return entry == null ? "" : new SingleSocialMediaItem(entry).getIconName();
    }

    private static SocialEntry getEntry(int menuType) {
        ArrayList<SocialEntry> entries = SocialManager.getInstance().getEntries();
        if (menuType < 0 || menuType >= entries.size()) {
            return null;
        }
        return entries.get(menuType);
    }
}
