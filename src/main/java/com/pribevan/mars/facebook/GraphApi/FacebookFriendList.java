/*
 * Fetches the current user's friends from the Graph API `/me/friends` edge and caches them in
 * static fields that every getter reads. `RequestFriendList` runs asynchronously, so the getters
 * return empty or zero values until a response has been parsed. Each parsed response stores the
 * summary total and adds the returned ids and names to the caches. Nothing is ever removed from
 * the caches. Success or error is then reported through `MarsMain.SendMessage`, tagged with the
 * friend-list API constant.
 */
package com.pribevan.mars.facebook.GraphApi;

import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.platform.FacebookPlatform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class FacebookFriendList
{
    /**
     * Overwritten on each parsed response with `summary.total_count`, which may be larger than the
     * number of ids actually returned in `data`.
     */
    private static int totalFriends = 0;
    //Map<Id,Name> of the returned friends
    private static Map<String,String> friendNames = new HashMap<>();
    //List<Id> only in game friend 
    private static List<String> friendIds = new ArrayList<>();

    /**
     * Returns the live static list, not a copy, so a caller that changes it changes the cache
     * itself.
     */
    public static List<String> GetFriendList()
    {
        return friendIds;
    }
    
    public static String GetFriendName(String id)
    {
        return  friendNames.get(id);
    }
    
    public static int InGameFriendCount()
    {
        return GetFriendList().size();
    }
    
    /**
     * Derived from two separately sourced values. For example, a total_count of 10 with 3 cached
     * ids gives 7.
     */
    public static int NotInGameFriendsCount()
    {
        return (TotalFriends() - InGameFriendCount());
    }
    
    public static void RequestFriendList()
    {
        final Bundle params = new Bundle();
        // Only `id` and `name` are requested, which are the two keys the parsing loop reads from
        // each entry.
        params.putString("fields", "id,name");
        new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/me/friends",
                params,
                HttpMethod.GET,
                new GraphRequest.Callback()
                {
                    @Override
                    public void onCompleted(GraphResponse response) 
                    {
                        if(response.getError() == null)
                        {
                            // Becomes true only once every entry has been read, so the finally
                            // block can choose between the success message and the error message.
                            boolean parsed = false;
                            try 
                            {
                                totalFriends = response.getJSONObject().getJSONObject("summary").getInt("total_count");
                                JSONArray datas = response.getJSONObject().getJSONArray("data");
                                UjLog.LogInfo ( "[Total Friends : "+TotalFriends()+"]" );
                                // Each id goes into the map and the list only if it is absent, so
                                // repeated requests do not duplicate entries. A name already
                                // stored for an id is not replaced. If a JSONException occurs
                                // partway through, the entries added before it stay cached.
                                for ( int i = 0 ; i < datas.length(); i++ )
                                {
                                    if(!friendNames.containsKey(datas.getJSONObject(i).getString("id")))
                                    {
                                        friendNames.put(datas.getJSONObject(i).getString("id") , datas.getJSONObject(i).getString("name"));
                                    }
                                    if(!friendIds.contains(datas.getJSONObject(i).getString("id")))
                                    {
                                        friendIds.add(datas.getJSONObject(i).getString("id"));
                                    }
                                }
                                parsed = true;
                            } 
                            catch (JSONException ex) 
                            {
                                UjLog.printStackTrace(ex);
                            }
                            finally
                            {
                                // Runs whether or not parsing threw; success is reported with code 0
                                // only when parsing completed, otherwise an error with code 0.
                                MarsMain.Instance().SendMessage( 
                                        "4", 
                                        parsed ? FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONSUCCESS_MSG : FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONERROR_MSG, 
                                        new String[]
                                        {
                                            FacebookPlatform.FRIENDLIST_API , 
                                            Integer.toString( 0 )
                                        } );
                            }
                        }
                        else
                        {
                            // A Graph error shows a toast and reports that error's code as the
                            // second payload element, instead of the 0 sent by the parse branch.
                            UjTools.SafeToast(UjTools.GetStringResource("FailErrorCode") + Integer.toString(response.getError().getErrorCode()));
                            MarsMain.Instance().SendMessage( 
                            "4", 
                            FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONERROR_MSG , 
                            new String[]
                            {
                                FacebookPlatform.FRIENDLIST_API ,
                                Integer.toString(response.getError().getErrorCode())
                            } );
                        }
                    }
                }
        ).executeAsync();
    }
    
    /**
     * Stays 0 until a response has been parsed successfully.
     */
    public static int TotalFriends()
    {
        return totalFriends;
    }
}
