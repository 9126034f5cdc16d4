/*
 * Wraps one SocialEntry and maps its name to a circular icon resource name.
 */
package com.pribevan.mars.view.rview.singledata;

import pribevan.marssdk.social.SocialEntry;

public class SingleSocialMediaItem {
    public  SingleSocialMediaItem(SocialEntry media){
        socialMediaData = media;
    }

    /**
     * Matching on name is exact and case-sensitive. A null name throws NullPointerException from
     * the string switch, and unmatched names fall through to the final return.
     */
    public String getIconName(){
        switch (socialMediaData.name){
            case "Facebook":
                return "msdk_platform_circle_facebook";
            case "Twitter":
                return "msdk_platform_circle_x";
            case "NaverCafe":
                return "msdk_platform_circle_navercafe";
        }
        return "";
    }

    public final SocialEntry socialMediaData;
}
