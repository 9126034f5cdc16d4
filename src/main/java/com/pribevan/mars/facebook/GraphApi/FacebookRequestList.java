/*
 * Wraps two asynchronous Graph API calls on app requests: deleting one request by its id, and
 * fetching the current user's request list. Each callback reports back through
 * `MarsMain.SendMessage`, choosing the success or error constant and tagging the payload with that
 * call's API name. Error payloads carry the Graph error code as a string, followed by its message.
 * `GetRequestList` also hands the raw response body to `FacebookPlatform` before sending its
 * message.
 */
package com.pribevan.mars.facebook.GraphApi;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.platform.FacebookPlatform;

public class FacebookRequestList
{
    public static void DeleteRequest(String RequestId)
    {
        // The request id is appended to the root path and sent with no parameters as a DELETE. The
        // outcome arrives later in the callback, not as a return value.
        new GraphRequest(
        AccessToken.getCurrentAccessToken(),
        "/"+RequestId,
        null,
        HttpMethod.DELETE,
        new GraphRequest.Callback()
        {
            @Override
            public void onCompleted(GraphResponse response)
            {
                if(response.getError() == null)
                {
                    // A successful delete reports only the API tag, with no data elements.
                    MarsMain.Instance().SendMessage( 
                        "4", 
                        FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONSUCCESS_MSG, 
                        new String[]
                        {
                            FacebookPlatform.DELETE_REQUEST_API
                        } );
                }
                else
                {
                    // The error payload has three elements: the API tag, the numeric error code
                    // converted to a string, and the error's message text.
                    MarsMain.Instance().SendMessage( 
                        "4",
                        FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONERROR_MSG ,
                        new String[]
                        {
                            FacebookPlatform.DELETE_REQUEST_API,
                            Integer.toString(response.getError().getErrorCode()), 
                            response.getError().getErrorMessage()
                        } );
                }
            }
        }
        ).executeAsync();
    }
    
    public static void GetRequestList()    
    {
        new GraphRequest(
        AccessToken.getCurrentAccessToken(),
        "me/apprequests",
        null,
        HttpMethod.GET,
        new GraphRequest.Callback()
        {
            @Override
            public void onCompleted(GraphResponse response) 
            {
                if(response.getError() == null)
                {
                    // The raw, unparsed response body is used as is. The same string is stored
                    // through `SetFacebookRequestDate` and sent as the second payload element.
                    String data = response.getRawResponse();
                    FacebookPlatform.Instance().SetFacebookRequestDate(data); 
                    
                    MarsMain.Instance().SendMessage( 
                        "4", 
                        FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONSUCCESS_MSG, 
                        new String[]
                        {
                            FacebookPlatform.SEND_REQUEST_DATA_API,
                            data
                        } );
                }
                else
                {
                    // The error payload mirrors the delete call's format but uses the
                    // `SEND_REQUEST_DATA_API` tag.
                    MarsMain.Instance().SendMessage( 
                        "4",
                        FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONERROR_MSG , 
                        new String[]
                        {
                            FacebookPlatform.SEND_REQUEST_DATA_API,
                            Integer.toString(response.getError().getErrorCode()), 
                            response.getError().getErrorMessage()
                        } );
                }
            }
        }
        ).executeAsync();
    }
}
