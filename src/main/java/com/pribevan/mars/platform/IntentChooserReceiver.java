/*
 * Records which app the user picked in a share chooser and reports that name to the game as a
 * share-sent message.
 */
package com.pribevan.mars.platform;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.pribevan.mars.core.MarsMain;

public class IntentChooserReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		// Checks run in order and the first match wins, testing the component's string form (for
		// example "ComponentInfo{com.instagram.android/...}") for lowercase and capitalized names.
		// Because this is a substring test, any component containing "line" counts as Line.
		if (intent.getExtras().get(Intent.EXTRA_CHOSEN_COMPONENT).toString().contains("instagram") || intent.getExtras().get(Intent.EXTRA_CHOSEN_COMPONENT).toString().contains("Instagram"))
		{
			SocialMediaPlatform.Choosed_SNS = "Instagram";
		}
		else if (intent.getExtras().get(Intent.EXTRA_CHOSEN_COMPONENT).toString().contains("facebook") || intent.getExtras().get(Intent.EXTRA_CHOSEN_COMPONENT).toString().contains("Facebook"))
		{
			SocialMediaPlatform.Choosed_SNS = "Facebook";
		}
		else if (intent.getExtras().get(Intent.EXTRA_CHOSEN_COMPONENT).toString().contains("twitter") || intent.getExtras().get(Intent.EXTRA_CHOSEN_COMPONENT).toString().contains("Twitter"))
		{
			SocialMediaPlatform.Choosed_SNS = "Twitter";
		}
		else if (intent.getExtras().get(Intent.EXTRA_CHOSEN_COMPONENT).toString().contains("line") || intent.getExtras().get(Intent.EXTRA_CHOSEN_COMPONENT).toString().contains("Line"))
		{
			SocialMediaPlatform.Choosed_SNS = "Line";
		}
		else
			SocialMediaPlatform.Choosed_SNS = ((ComponentName) intent.getExtras().getParcelable(Intent.EXTRA_CHOSEN_COMPONENT)).getClassName();

		// Sends the chosen name as a one-element array, together with SocialMediaPlatform's
		// share-sent message id.
		MarsMain.Instance().SendMessage("19", SocialMediaPlatform.PLATFORM_CALLBACK_SHAREPHOTO_ONSEND_MSG, new String[]{SocialMediaPlatform.Choosed_SNS});
	}
}
