package pribevan.marssdk.facebook;

/**
 * Plain data holder for Facebook user and request fields, all public strings that start empty so
 * unset fields are never null.
 */
public class FacebookUser {
    public String id = ""; 
    public String nickname = "";
    public String email = "";
    public String avatarUrl = "";
    public String name = "";
    public String region = "";        
    public String requestId = "";
    public String toId = "";
    public String toName = "";
    public String fromId = "";
    public String fromName = "";
    public String createdTime = "";
}
