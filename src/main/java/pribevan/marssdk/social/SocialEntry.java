package pribevan.marssdk.social;

import com.pribevan.mars.core.MarsMain;

public class SocialEntry {
    public final String name;
    public final String id;
    public final String url;

    public SocialEntry(String name, String id, String url) {
        this.name = name;
        this.id = id;
        this.url = url;
    }

    /**
     * Builds the link that opens this entry in its app
     *
     * @return the app link, or an empty string if there is none
     */
    public String getLink() {
        // Without an ID no app link can be built, and openLink falls back to the URL.
        if (this.id.equals("")) {
            return "";
        }

        String pattern;
        // Only these three exact, case-sensitive names produce an app link.
        switch (this.name) {
            case "Twitter":
                pattern = "twitter://user?screen_name=[ID]";
                break;
            case "Facebook":
                pattern = "fb://page/[ID]";
                break;
            case "NaverCafe":
                String appId = MarsMain.Instance().GetContext().getPackageName();
                pattern = "navercafe://cafe?cafeUrl=[ID]&appId=" + appId;
                break;
            default:
                return "";
        }

        return pattern.replace("[ID]", this.id);
    }
}
