package pribevan.marssdk.twitter;

import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.platform.TwitterPlatform;

import java.io.ByteArrayInputStream;

import twitter4j.Status;
import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

import pribevan.marssdk.storage.PrefsStore;
import pribevan.marssdk.storage.SystemSetting;
import pribevan.marssdk.ui.AccountDialogHost;

/**
 * Twitter分享功能管理器
 * 負責處理 Twitter OAuth 認證流程，包括請求 Token、使用者授權、
 * 取得 Access Token，以及發佈純文字推文與含圖片的推文。
 * 認證過程中若需要使用者登入，會透過 AccountDialogHost 顯示登入對話框讓使用者完成授權。
 */
public class TwitterManager {
	/**
	 * Created on the first getInstance call and then reused for every call after it.
	 */
	private static TwitterManager instance;
	/**
	 * Set by the background thread in requestOAuthToken. completeLogin does nothing while it is
	 * still null.
	 */
	private RequestToken requestToken = null;
	// 授權完成後要執行的動作：1 登入、2 純文字推文、3 圖片推文
	private int pendingAction = 0;
	/**
	 * Only filled when an image post has to wait for authorization. completeLogin then uploads it.
	 */
	private byte[] mediaBytes = null;
	private String pendingText = "";
	// Twitter 應用程式 Consumer Key
	private String consumerKey = "";
	// Twitter 應用程式 Consumer Secret
	private String consumerSecret = "";
	// Twitter 使用者 Access Token
	private String accessToken = "";
	// Twitter 使用者 Access Token Secret
	private String accessTokenSecret = "";
	// OAuth 回呼網址
	private String callbackUrl = "";
	
	/**
	 * 檢查 Twitter 設定是否齊全
	 * @return 設定齊全回傳 true，否則顯示提示並回傳 false
	 */
	private boolean checkSettings(){
		// All five values set by configure must be non-empty, even though posting uses the stored
		// token pair. A null value set through configure throws NullPointerException here.
		if(consumerKey.equals("") || consumerSecret.equals("") || accessToken.equals("") || accessTokenSecret.equals("") || callbackUrl.equals("")){
			UjTools.SafeToast(UjTools.GetStringResource("TwitterSettingsNotReady"));
			return false;
		}
		return true;
	}
	
	/**
	 * 從本地儲存讀取 Twitter Access Token Secret
	 * @return Access Token Secret 字串，未登入則回傳空字串
	 */
	private String loadAccessTokenSecret(){
		// System data wins only when USE_SYSTEM_DATA is on and its value is non-empty. Otherwise
		// preferences are used, defaulting to "".
		String fallback = PrefsStore.getInstance().getString("Twitter_Access_Token_Secret", "");
		if(MarsDefine.USE_SYSTEM_DATA == true)
		{
			if(!SystemSetting.getInstance().getValue("SYS_Twitter_Access_Token_Secret").equals(""))
				fallback = SystemSetting.getInstance().getValue("SYS_Twitter_Access_Token_Secret");
		}
		return fallback;
	}
	
	/**
	 * 取得 TwitterManager 單例實例
	 * @return TwitterManager 實例
	 */
	public static TwitterManager getInstance()
	{
		if(instance == null)
			instance = new TwitterManager();
		
		return instance;
	}
	
	/**
	 * 取得 OAuth 回呼網址
	 * @return 回呼網址字串
	 */
	public String getCallbackUrl()
	{
		return callbackUrl;
	}
	
	/**
	 * 開始 Twitter 登入流程
	 * 授權完成後將 Access Token 交給登入管理器
	 */
	public void login(){
		if(!checkSettings()) return;
		
		// Login always goes through OAuth, even when a token pair is already stored.
		pendingAction = 1;
		requestOAuthToken();
	}
	
	/**
	 * 設定 Twitter OAuth 憑證與回呼網址
	 * @param consumerKey_ 應用程式 Consumer Key
	 * @param consumerSecret_ 應用程式 Consumer Secret
	 * @param accessToken_ 使用者 Access Token
	 * @param accessTokenSecret_ 使用者 Access Token Secret
	 * @param callbackUrl_ OAuth 回呼網址
	 */
	public void configure(String consumerKey_, String consumerSecret_, String accessToken_, String accessTokenSecret_, String callbackUrl_)
	{
		consumerKey = consumerKey_;
		consumerSecret = consumerSecret_;
		accessToken = accessToken_;
		accessTokenSecret = accessTokenSecret_;
		callbackUrl = callbackUrl_;
	}
	
	/**
	 * 發佈純文字推文
	 * 若尚未登入則會自動開啟登入流程後再發文
	 * @param content 推文內容文字
	 */
	public void postTweet(String content){
		if(!checkSettings()) return;
		
		// Set before the token check, so it changes even on a direct post. A completeLogin still
		// waiting for a PIN then runs whichever action was set last.
		pendingAction = 2;
		String token = loadAccessToken();
		String tokenSecret = loadAccessTokenSecret();
		// An empty token or secret counts as not logged in. The text is kept and the post resumes
		// in completeLogin after the PIN arrives.
		if(token.equals("") || tokenSecret.equals("")){
			pendingText = content;
			requestOAuthToken();
		}else{
			postStatus(content, token, tokenSecret);
		}
	}
	
	/**
	 * 發佈含圖片附件的推文
	 * 若尚未登入則會自動開啟登入流程後再發文
	 * @param content 推文內容文字
	 * @param image 圖片二進位資料
	 */
	public void postTweet(String content, byte[] image){
		if(!checkSettings()) return;
		
		pendingAction = 3;
		String token = loadAccessToken();
		String tokenSecret = loadAccessTokenSecret();
		if(token.equals("") || tokenSecret.equals("")){
			pendingText = content;
			// Copied so the caller can reuse its array before the deferred upload runs. A null
			// image throws at image.length.
			mediaBytes = new byte[image.length];
			System.arraycopy(image, 0, mediaBytes, 0, image.length);
			requestOAuthToken();
		}else{
			// On the direct path the caller's array is passed without a copy, and the upload
			// thread reads it later.
			postStatusWithMedia(content, image, token, tokenSecret);
		}
	}
	
	/**
	 * 發起 Twitter OAuth 請求 Token
	 * 取得授權 URL 後透過 AccountDialogHost 顯示登入對話框讓使用者完成授權
	 */
	private void requestOAuthToken(){
		// Runs off the calling thread, so this returns before any dialog appears. The access token
		// is nulled, so only consumer credentials sign the request.
		new Thread(new Runnable() {
			@Override
			public void run() {
				ConfigurationBuilder cb = new ConfigurationBuilder();
				cb.setDebugEnabled(true)
					.setOAuthConsumerKey(consumerKey)
					.setOAuthConsumerSecret(consumerSecret)
					.setOAuthAccessToken(null)
					.setOAuthAccessTokenSecret(null);
				TwitterFactory tf = new TwitterFactory(cb.build());
				final Twitter twitter = tf.getInstance();
	    	   
				try {
				   // Replaced on each call. completeLogin pairs the PIN with the latest request
				   // token.
				   requestToken = twitter.getOAuthRequestToken(callbackUrl);
				   AccountDialogHost.getInstance().showFrameWithData(126, new Object[]{requestToken.getAuthenticationURL(), UjTools.GetStringResource("PleaseLoginFirst")});
				} catch (TwitterException e) {
					// A failure is only logged. No dialog or message is sent, and pendingAction
					// stays set.
					UjLog.printStackTrace(e);
				}
			}
		}).start();
	}
	
	/**
	 * 完成 OAuth 認證流程
	 * 使用授權碼向 Twitter 伺服器交換 Access Token，
	 * 成功後儲存 Token 並根據待處理動作執行登入、純文字推文或圖片推文。
	 * @param pin 授權碼
	 */
	public void completeLogin(final String pin){
		// Ignores a PIN when no OAuth request has succeeded yet, or when the PIN is empty.
		if(requestToken == null || pin == null || pin.equals("")) return;
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				ConfigurationBuilder cb = new ConfigurationBuilder();
				cb.setDebugEnabled(true)
					.setOAuthConsumerKey(consumerKey)
					.setOAuthConsumerSecret(consumerSecret)
					.setOAuthAccessToken(accessToken)
					.setOAuthAccessTokenSecret(accessTokenSecret);
				TwitterFactory tf = new TwitterFactory(cb.build());
				final Twitter twitter = tf.getInstance();
				try {
					AccessToken at = twitter.getOAuthAccessToken(requestToken, pin);
					// Joined as "token,secret", for example "abc,xyz", for the login dispatcher.
					String twitterAccessToken = at.getToken() + "," + at.getTokenSecret();
					// Written to both stores regardless of USE_SYSTEM_DATA, so either load path
					// finds them.
					PrefsStore.getInstance().setString("Twitter_Access_Token", at.getToken());
					PrefsStore.getInstance().setString("Twitter_Access_Token_Secret", at.getTokenSecret());
					SystemSetting.getInstance().setValue("SYS_Twitter_Access_Token", at.getToken());
					SystemSetting.getInstance().setValue("SYS_Twitter_Access_Token_Secret", at.getTokenSecret());
					
					// pendingAction, pendingText and mediaBytes are not cleared here. Any other
					// value only stores the tokens.
					switch(pendingAction){
					case 1:
						LoginMgr.Instance().RequestDispatcherSns(6, twitterAccessToken);
						break;
					case 2:
						postStatus(pendingText, at.getToken(), at.getTokenSecret());
						break;
					case 3:
						postStatusWithMedia(pendingText, mediaBytes, at.getToken(), at.getTokenSecret());
						break;
					}
				} catch (TwitterException e) {
					UjLog.printStackTrace(e);
					// The error code is prefixed with "RAT", so code n reads "RATn" in both the
					// toast and the message.
					UjTools.SafeToast(UjTools.GetStringResource("SNSTokenVerifyFailed1") + "RAT" + e.getErrorCode() + UjTools.GetStringResource("SNSTokenVerifyFailed2"));
					// "6" is the id MessageRouter sends to TwitterPlatform.
					MarsMain.Instance().SendMessage("6", TwitterPlatform.TWITTER_PLATFORM_LOGIN_VERIFY_FAILED, new String[]{"RAT" + e.getErrorCode()});
				}
			}
		}).start();
	}
	
	/**
	 * 從本地儲存讀取 Twitter Access Token
	 * @return Access Token，未登入則回傳空字串
	 */
	private String loadAccessToken(){
		String fallback = PrefsStore.getInstance().getString("Twitter_Access_Token", "");
		if(MarsDefine.USE_SYSTEM_DATA == true)
		{
			if(!SystemSetting.getInstance().getValue("SYS_Twitter_Access_Token").equals(""))
				fallback = SystemSetting.getInstance().getValue("SYS_Twitter_Access_Token");
		}
		return fallback;
	}
	
	/**
	 * 使用指定的 Access Token 發佈純文字推文
	 * 推文完成後發送成功/失敗訊息至 MarsMain
	 * @param content 推文內容
	 * @param token Twitter Access Token
	 * @param secret Twitter Access Token Secret
	 */
	private void postStatus(final String content, final String token, final String secret){
		new Thread(new Runnable() {
			@Override
			public void run() {
				try{
					ConfigurationBuilder cb = new ConfigurationBuilder();
					cb.setDebugEnabled(true)
						.setOAuthConsumerKey(consumerKey)
						.setOAuthConsumerSecret(consumerSecret)
						.setOAuthAccessToken(token)
						.setOAuthAccessTokenSecret(secret);
				    TwitterFactory tf = new TwitterFactory(cb.build());
				    final Twitter twitter = tf.getInstance();
				    // A blocking network call. The success message is sent before the toast.
				    Status status = twitter.updateStatus(new StatusUpdate(content));
				    UjLog.LogInfo(status.getText());
				    MarsMain.Instance().SendMessage("6", TwitterPlatform.TWITTER_PLATFORM_POST_TWEET_SUCCEEDED, null);
				    
				    UjTools.SafeToast(UjTools.GetStringResource("TweetPosted"));
				}catch(TwitterException e){
					UjLog.printStackTrace(e);
					MarsMain.Instance().SendMessage("6", TwitterPlatform.TWITTER_PLATFORM_POST_TWEET_FAILED, new String[]{e.getErrorCode() + ""});
					UjTools.SafeToast(UjTools.GetStringResource("FailErrorCode") + e.getErrorCode());
				}
			}
		}).start();
	}
	
	/**
	 * 使用指定的 Access Token 發佈含圖片附件的推文
	 * 圖片以位元組陣列形式傳入 Twitter4j 的 setMedia 方法
	 * 推文完成後發送成功/失敗訊息至 MarsMain
	 * @param content 推文內容
	 * @param media 圖片二進位資料
	 * @param token Twitter Access Token
	 * @param secret Twitter Access Token Secret
	 */
	private void postStatusWithMedia(final String content, final byte[] media, final String token, final String secret){
		new Thread(new Runnable() {
			@Override
			public void run() {
				try{
					ConfigurationBuilder cb = new ConfigurationBuilder();
					cb.setDebugEnabled(true)
						.setOAuthConsumerKey(consumerKey)
						.setOAuthConsumerSecret(consumerSecret)
						.setOAuthAccessToken(token)
						.setOAuthAccessTokenSecret(secret);
					TwitterFactory tf = new TwitterFactory(cb.build());
				    final Twitter twitter = tf.getInstance();
				    StatusUpdate statusUpdate = new StatusUpdate(content);
					// The tweet text is also passed as the media name.
					statusUpdate.setMedia(content, new ByteArrayInputStream(media));
				    Status status = twitter.updateStatus(statusUpdate);
				    UjLog.LogInfo(status.getText());
				    MarsMain.Instance().SendMessage("6", TwitterPlatform.TWITTER_PLATFORM_POST_TWEET_SUCCEEDED, null);
				    
				    UjTools.SafeToast(UjTools.GetStringResource("TweetPosted"));
				}catch(TwitterException e){
					UjLog.printStackTrace(e);
					MarsMain.Instance().SendMessage("6", TwitterPlatform.TWITTER_PLATFORM_POST_TWEET_FAILED, new String[]{e.getErrorCode() + ""});
					UjTools.SafeToast(UjTools.GetStringResource("FailErrorCode") + e.getErrorCode());
				}
			}
		}).start();
	}
}
