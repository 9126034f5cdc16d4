/*
 * Static helpers that the SDK calls through the MarsMain singleton's activity and context. They
 * cover resource lookup by name, SDK language and locale persisted in PrefsStore, screenshots
 * taken from view drawing caches or GL pixel reads and written to external storage or MediaStore,
 * digests and HMAC hex strings, clipboard and toast work posted to the UI thread, and
 * device-derived identifiers. Most methods need MarsMain.Instance() to already hold a live
 * activity and context. GetResourceId reapplies the stored SDK language before every lookup, so
 * every Get*Resource call can also rewrite the app's locale and font scale. CopyToClipboard stages
 * its text in two static fields that a UI-thread runnable reads later.
 */
package com.pribevan.mars.core.common.utils;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Spanned;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.TelephoneVerify.TelephoneVerify;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.IntBuffer;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Formatter;
import java.util.Iterator;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.microedition.khronos.opengles.GL10;

import org.json.JSONObject;

import pribevan.marssdk.generic.SdkSettings;
import pribevan.marssdk.inner.PrefsAccount;
import pribevan.marssdk.storage.PrefsStore;
import pribevan.marssdk.ui.AccountDialogHost;
import pribevan.marssdk.util.AppRestarter;

public class UjTools
{
	/**
	 * Posts FullScreenshot to the UI thread because it reads view drawing caches. The fixed prefix
	 * "Mars" becomes the start of the saved file name.
	 */
	public static void Screenshot(final String PlayerId, final boolean bChatRoom)
	{
		MarsMain.Instance().GetActivity().runOnUiThread(new Runnable()
		{
			public void run()
			{
				FullScreenshot("Mars", bChatRoom);
			}
		});
	}

	/**
	 * Builds a content URI through FileProvider with the authority packageName + ".fileprovider".
	 * getUriForFile throws if no provider with that authority covers the file. The read-grant flag
	 * lets the receiving viewer open the URI without storage permission.
	 */
	public static void ShowScreenshot(File destination)
	{
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(FileProvider.getUriForFile(MarsMain.Instance().GetContext(), MarsMain.Instance().GetContext().getPackageName() + ".fileprovider", destination), "image/*");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		MarsMain.Instance().GetActivity().startActivity(intent);
	}

	/**
	 * Returns the MD5 digest as 32 lowercase hex characters, or "" if the algorithm cannot be
	 * obtained.
	 */
	public static String MD5_Encrypt(String strSrc)
	{
		MessageDigest md5 = null;

		try
		{
			md5 = MessageDigest.getInstance("MD5");
		}
		catch(Exception e)
		{
			UjLog.LogErr("UjTools.MD5_Encrypt", e);
			return "";
		}

		// Each char is cast to its low 8 bits. For ASCII input this equals hashing the UTF-8
		// bytes; characters above 0xFF hash as their low byte only.
		char[] chars = strSrc.toCharArray();
		byte[] bytes = new byte[chars.length];
		for(int i = 0; i < chars.length; i++)
		{
			bytes[i] = (byte)chars[i];
		}
		byte[] digest = md5.digest(bytes);
		StringBuffer hexstr = new StringBuffer();
		String shaHex = "";
		for(int i = 0; i < digest.length; i++)
		{
			shaHex = Integer.toHexString(digest[i] & 0xFF);
			// Pads single-digit bytes: 0x0A gives "a" from toHexString, so a '0' is prepended to
			// give "0a". This keeps 16 bytes at 32 characters.
			if(shaHex.length() < 2)
			{
				hexstr.append(0);
			}
			hexstr.append(shaHex);
		}
		return hexstr.toString();
	}

	/**
	 * Returns the version code as decimal text, or "" if the package lookup throws. From P on,
	 * getLongVersionCode also folds in the major version bits.
	 */
	public static String GetBundleVersion()
	{
		String version = "";
		
		try
		{
			PackageManager pm = MarsMain.Instance().GetActivity().getPackageManager();
			PackageInfo info = pm.getPackageInfo(MarsMain.Instance().GetActivity().getPackageName(), 0);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
				version = Long.toString(info.getLongVersionCode());
			else
				version = Long.toString(info.versionCode);
		}
		catch (Exception e)
		{
			UjLog.printStackTrace(e);
		}

		return version;
	}

	/**
	 * Reads one string entry from the manifest application meta-data. If the app has no meta-data
	 * bundle, the NullPointerException is caught and "" is returned. A missing key yields null
	 * from Bundle.getString.
	 */
	public static String GetMetaData(String MetaDataName)
	{
		String metaData = "";

		try
		{
			metaData = MarsMain.Instance().GetContext().getPackageManager().getApplicationInfo(MarsMain.Instance().GetContext().getPackageName(), PackageManager.GET_META_DATA).metaData.getString(MetaDataName);
		}
		catch (PackageManager.NameNotFoundException | NullPointerException e)
		{
			UjLog.LogErr("UjTools.GetMetaData", e);
		}

		return metaData;
	}

	/**
	 * The UUID halves are two int hashCodes widened to long. A negative hash such as -5 becomes
	 * 0xFFFFFFFFFFFFFFFB, so the upper 32 bits of each half are all zeros or all ones. The same
	 * build fields and serial always give the same id, whichever app calls it.
	 */
	public static String GetUniqueUIDForDevice()
	{
		String szDevIDShort = "UjMsdk" +
			Build.BOARD + Build.BRAND + Build.CPU_ABI + Build.DEVICE + Build.DISPLAY + Build.HOST + Build.ID + Build.MANUFACTURER + Build.MODEL + Build.PRODUCT + Build.TAGS + Build.TYPE + Build.USER;

		String serial = "UjMsdk";
		try
		{
			// Reads Build.SERIAL by reflection. If the read throws, the serial stays "UjMsdk".
			serial = Build.class.getField("SERIAL").get(null).toString();
		}
		catch (Exception e)
		{
			UjLog.printStackTrace(e);
		}

		return (new UUID(szDevIDShort.hashCode(), serial.hashCode())).toString();
	}

	/**
	 * Same scheme as GetUniqueUIDForDevice, but prefixed with the "gameid" string resource, so
	 * different games get different ids on one device. Because that goes through
	 * GetStringResource, it also reapplies the SDK language.
	 */
	public static String GetUniqueUIDForApp()
	{
		String szDevIDShort = GetStringResource("gameid") +
			Build.BOARD + Build.BRAND + Build.CPU_ABI + Build.DEVICE + Build.DISPLAY + Build.HOST + Build.ID + Build.MANUFACTURER + Build.MODEL + Build.PRODUCT + Build.TAGS + Build.TYPE + Build.USER;
		String serial = "";
		try
		{
			serial = Build.class.getField("SERIAL").get(null).toString();
		}
		catch (Exception e)
		{
			UjLog.printStackTrace(e);
			// If the serial cannot be read, the game id stands in as the second hash source.
			serial = GetStringResource("gameid");
		}
		return (new UUID(szDevIDShort.hashCode(), serial.hashCode())).toString();
	}

	/**
	 * Drops everything up to the first dot. Example: "1.2.3" splits with limit 2 into ["1", "2.3"]
	 * and returns "2.3". A version with no dot, such as "5", returns "".
	 */
	public static String getMarsSdkVersion()
	{
		if (!MarsDefine.VERSION.isEmpty())
		{
			String[] splitArray = MarsDefine.VERSION.split("\\.",2);
			String ret = "";
			if (splitArray.length > 1)
				ret = splitArray[1];
			return ret;
		}
        return "";
	}

	public static void CopyToClipboard(final String label,final String text, final String defaultToast)
	{
		// Stored in static fields because the runnable runs later on the UI thread. A second call
		// before it runs overwrites them, so both runnables copy the latest text.
		clipLabel = label;
		clipText = text;
	    MarsMain.Instance().GetActivity().runOnUiThread(new Runnable()
	    {
		    public void run()
		    {
			    ClipboardManager clipBoard = (ClipboardManager) MarsMain.Instance().GetContext().getSystemService(Context.CLIPBOARD_SERVICE);
			    clipBoard.setPrimaryClip(ClipData.newPlainText(clipLabel, clipText));
		    }
	    });

		// The toast appears only when the device runs S or lower, or the app targets below S.
		// Otherwise it is skipped even if defaultToast is set.
		if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.S || MarsMain.Instance().GetActivity().getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.S)
        {
            if (!defaultToast.equals(""))
                SafeToast(defaultToast);
        }
	}

	/**
	 * Shared between CopyToClipboard's caller thread and its UI-thread runnable; written just
	 * before the runnable is posted.
	 */
	static String clipLabel = "";
	static String clipText = "";

	/**
	 * labelRes 0 means the manifest label is a literal string, not a resource, so
	 * nonLocalizedLabel is used.
	 */
	public static String GetApplicationName(Context context)
	{
		ApplicationInfo applicationInfo = context.getApplicationInfo();
		int stringId = applicationInfo.labelRes;
		return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
	}

	/**
	 * Looks up the style by name at runtime. getIdentifier returns 0 if the style is absent, and 0
	 * is returned as is. Both company branches resolve the same style name.
	 */
	public static int GetAlertDialogStyle()
	{
		int nStyleID = 0;
		if ("up".equals(GetSDKCompany()))
			nStyleID = MarsMain.Instance().GetContext().getResources().getIdentifier("UJDialogAppCompat", "style", MarsMain.Instance().GetContext().getPackageName());
		else
			nStyleID = MarsMain.Instance().GetContext().getResources().getIdentifier("UJDialogAppCompat", "style", MarsMain.Instance().GetContext().getPackageName());
		return nStyleID;
	}

	/**
	 * Picks the "UP" progress style when the "Company" string resource equals "up", and the "UJ"
	 * one otherwise. Returns 0 if the style does not exist.
	 */
	public static int GetProgressStyle()
	{
		UjLog.LogInfo("HK STYLE COLOR, NEW");

		int nStyleID = 0;
		if ("up".equals(GetSDKCompany()))
			nStyleID = MarsMain.Instance().GetContext().getResources().getIdentifier("UPProgressAppCompat", "style", MarsMain.Instance().GetContext().getPackageName());
		else
			nStyleID = MarsMain.Instance().GetContext().getResources().getIdentifier("UJProgressAppCompat", "style", MarsMain.Instance().GetContext().getPackageName());
		return nStyleID;
	}

	/**
	 * A missing name makes GetResourceId return 0, and getColor then throws. The result is 0, the
	 * same value as fully transparent black.
	 */
	public static int GetColorResource(String strName)
	{
		try
		{
			return ResourcesCompat.getColor(MarsMain.Instance().GetActivity().getResources(), GetResourceId("color", strName), null);
		}
		catch (Exception e)
		{
			UjLog.LogErr("UjTools.GetColorResource", e);
			return 0;
		}
	}

	public static int GetEnvironmentDPI()
	{
		return MarsMain.Instance().GetContext().getResources().getDisplayMetrics().densityDpi;
	}

	/**
	 * Walks interfaces and their addresses in enumeration order and returns the first non-loopback
	 * IPv4 address as dotted text. Returns null when there is none or when enumeration throws.
	 */
	public static String GetIPv4Address()
	{
		try
		{
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();)
			{
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();enumIpAddr.hasMoreElements();)
				{
					InetAddress inetAddress = enumIpAddr.nextElement();
					if(!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address)
						return inetAddress.getHostAddress();
				}
			}
		}
		catch (Exception e)
		{
			UjLog.LogErr("UjTools.GetIPv4Address", e);
		}
		return null;
	}

	/**
	 * Returns null when the drawable name is unknown, because getDrawable throws on resource id 0
	 * and the exception is caught.
	 */
	public static Drawable GetImageResource(String key)
	{
		try
		{
			return ResourcesCompat.getDrawable(MarsMain.Instance().GetActivity().getResources(), GetResourceId("drawable", key), null);
		}
		catch(Exception e)
		{
			UjLog.LogErr("UjTools.GetImageResource: " + key, e);
			return null;
		}
	}

	/**
	 * Returns null if no integer array with this name exists.
	 */
	public static int[] GetIntArrayResource(String key)
	{
		try
		{
			return MarsMain.Instance().GetActivity().getResources().getIntArray(GetResourceId("array", key));
		}
		catch(Exception e)
		{
			UjLog.LogErr("UjTools.GetStringArrayResource", e);
			return null;
		}
	}

	/**
	 * Returns -1 when the name is missing, which cannot be told apart from a real resource whose
	 * value is -1.
	 */
	public static int GetIntResource(String key)
	{
		try
		{
			return MarsMain.Instance().GetActivity().getResources().getInteger(GetResourceId("integer", key));
		}
		catch(Exception e)
		{
			UjLog.LogErr("UjTools.GetIntResource", e);
			return -1;
		}
	}

	/**
	 * Returns "" when the name is missing. Like every lookup here, it first reapplies the stored
	 * SDK language through GetResourceId, so the string comes back in that language.
	 */
	public static String GetStringResource(String key)
	{
		try
		{
			return MarsMain.Instance().GetContext().getString(GetResourceId("string",key));
		}
		catch(Exception e)
		{
			UjLog.LogErr("UjTools.GetStringResource by key : " + key, e);
			return "";
		}
	}

	public static double GetScaledDensity()
	{
		return MarsMain.Instance().GetContext().getResources().getDisplayMetrics().scaledDensity;
	}

	/**
	 * Returns null if no string array with this name exists.
	 */
	public static String[] GetStringArrayResource(String key)
	{
		try
		{
			return MarsMain.Instance().GetActivity().getResources().getStringArray(GetResourceId("array", key));
		}
		catch(Exception e)
		{
			UjLog.LogErr("UjTools.GetStringArrayResource", e);
			return null;
		}
	}

	/**
	 * Clears every WebView cookie. flush then writes the now-empty store to persistent storage so
	 * the removal survives a process restart.
	 */
	public static void RemoveAllCookie()
	{
		if(MarsMain.Instance().GetContext() == null)
			return;
		CookieManager.getInstance().removeAllCookies(null);
		CookieManager.getInstance().flush();
	}

	/**
	 * Does nothing while SdkSettings.ToastSwitch is off. Otherwise it posts to the UI thread, so
	 * callers on any thread can use it.
	 */
	public static void SafeToast(final String msg)
	{
		if (!SdkSettings.ToastSwitch)
			return;
		MarsMain.Instance().GetActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				Toast.makeText(MarsMain.Instance().GetContext(), msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Integer division truncates, e.g. 1999 ms gives 1 second.
	 */
	public static long GetSystemSeconds()
	{
		return System.currentTimeMillis() / 1000L;
	}

	public static String GetTimeStamp()
	{
		return Long.toString(GetSystemSeconds());
	}

	/**
	 * Builds a "d-M-yyyy H:m:s" string and parses it in the default time zone; the result is epoch
	 * milliseconds. Month is 1-based here, not 0-based as in Calendar. SimpleDateFormat is lenient
	 * by default, so a month of 13 rolls into the next year.
	 */
	public static long DateTime(int Year, int Month, int Day, int Hour, int min, int sec)
	{
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd-M-yyyy HH:mm:ss");
		String date_ = Day + "-" + Month + "-" + Year + " " + Hour + ":" + min + ":" + sec;
		Date date = null;
		try
		{
			date = dateFormat.parse(date_);
		}
		catch (ParseException e)
		{
			UjLog.printStackTrace(e);
		}
		return date.getTime();
	}

	/**
	 * Wraps Text in index nested <small> tags, so each level shrinks the text again. An index of 0
	 * or less leaves it plain.
	 */
	public static Spanned GetSmallerString(String Text, int index)
	{
		StringBuilder sbHtml = new StringBuilder();
		for(int i = 0;i < index; i++)
		{
			sbHtml.append("<small>");
		}
		sbHtml.append(Text);
		for(int ii = 0; ii < index; ii++)
		{
			sbHtml.append("</small>");
		}
		return Html.fromHtml(sbHtml.toString());
	}

	public static int GetDensityDpi()
	{
		DisplayMetrics metrics = MarsMain.Instance().GetContext().getResources().getDisplayMetrics();
		return metrics.densityDpi;
	}

	/**
	 * Accepts only 9 to 16 ASCII digits, e.g. "123456789" passes and "12345678" fails.
	 */
	public static boolean CheckPlayerIdFormat(String pid)
	{
		Pattern pattern = Pattern.compile("^[0-9]{9,16}$");
		Matcher matcher = pattern.matcher(pid);
		return matcher.matches();
	}

	/**
	 * Accepts 6 to 16 ASCII letters or digits; any symbol or space fails.
	 */
	public static boolean CheckPasswordFormat(String password)
	{
		Pattern pattern = Pattern.compile("^[a-zA-Z0-9]{6,16}$");
		Matcher matcher = pattern.matcher(password);
		return matcher.matches();
	}

	/**
	 * Calls SetSDKLanguage first so names resolve against the stored SDK language. That call also
	 * writes the preference and resets the font scale on every lookup. getIdentifier returns 0 for
	 * an unknown name; -1 comes only from an exception.
	 */
	public static int GetResourceId(String type, String name)
	{
		try
		{
			SetSDKLanguage(GetSDKLanguage(), false);
			return MarsMain.Instance().GetContext().getResources().getIdentifier(name, type, MarsMain.Instance().GetActivity().getPackageName());
		}
		catch(Exception e)
		{
			UjLog.LogErr("UjTools.GetResourceId:", e);
			return -1;
		}
	}

	/**
	 * Reads from the framebuffer of the GL context current on the calling thread, so it must run
	 * on the GL thread. The result is flipped vertically because GL rows start at the bottom.
	 */
	private static Bitmap readGlPixels(int x, int y, int w, int h)
	{
		int screenshotSize = w * h;
		int[] pixels = new int[screenshotSize];
		IntBuffer srcBuffer = IntBuffer.wrap(pixels);

		srcBuffer.position(0);
		GLES20.glReadPixels(x,y, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, srcBuffer);

		int[] newBuffer = new int[screenshotSize];
		for (int i = 0; i < h; i++)
		{
			for (int j = 0; j < w; j++)
			{
				// The code treats red as the low byte and blue as bits 16-23. Swapping them turns
				// 0xFF332211 into 0xFF112233, the ARGB layout that Bitmap expects; alpha and green
				// stay in place through the mask.
				int pixel = pixels[i * w + j];
				int r = (pixel) & 0xFF;
				int b = (pixel >> 16) & 0xFF;
				int a = (pixel) & 0xFF00FF00;
				pixel = a | (r<<16) | b;

				newBuffer[(h-i-1) * w + j] = pixel;
			}
		}
		return Bitmap.createBitmap(newBuffer, w, h, Bitmap.Config.ARGB_8888);
	}

	/**
	 * Captures GL pixels the size of the main root view and writes a PNG named by timestamp under
	 * external Pictures/Screenshots. Any failure, such as a missing directory, is only logged.
	 */
	public static void ViewScreenshot()
	{
		Date now = new Date();
		CharSequence nowText = android.text.format.DateFormat.format("yyyy-MM-dd_hh:mm:ss", now);
		try
		{
			String fileName = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pictures/Screenshots/" + nowText + ".png";
			View v1 = MarsMain.Instance().MainLayout().getRootView();

			Rect r = new Rect();
			v1.getWindowVisibleDisplayFrame(r);
			UjLog.LogInfo("View:" + v1 + "rect size: " + r.width() + "," + r.height());
			UjLog.LogInfo("View:" + v1 + "rect left,top: " + r.left + "," + r.top);
			UjLog.LogInfo("View:" + v1 + "size: " + v1.getWidth() + "," + v1.getHeight());
			Bitmap bmp = readGlPixels(0,0,v1.getWidth(),v1.getHeight());
			File f = new File(fileName);
			FileOutputStream fout = new FileOutputStream(f);
			bmp.compress(Bitmap.CompressFormat.PNG, 100, fout);
			fout.flush();
			fout.close();
		}
		catch(Exception e)
		{
			UjLog.printStackTrace(e);
		}
	}

	public static void DialogViewScreenshot(AlertDialog d)
	{
		Date now = new Date();
		CharSequence nowText = android.text.format.DateFormat.format("yyyy-MM-dd_hh:mm:ss", now);

		try
		{
			String fileName = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pictures/Screenshots/" + nowText + ".png";
			View v1 = d.getWindow().getDecorView().getRootView();

			// The copy must be taken before the drawing cache is disabled, because disabling
			// releases the cached bitmap.
			v1.setDrawingCacheEnabled(true);
			Bitmap bmp = Bitmap.createBitmap(v1.getDrawingCache());
			v1.setDrawingCacheEnabled(false);
			File f = new File(fileName);
			FileOutputStream fout = new FileOutputStream(f);
			bmp.compress(Bitmap.CompressFormat.PNG, 100, fout);
			fout.flush();
			fout.close();
		}
		catch(Throwable e)
		{
			UjLog.printStackTrace(e);
		}
	}

	public static String EncodeJsString(String str)
	{
		StringBuilder sb = new StringBuilder();
		sb.append("\"");

		for (char c : str.toCharArray())
		{
			switch (c)
			{
				case '\'':
					sb.append("\\'");
					break;
				case '\\':
					sb.append("\\\\");
					break;
				case '\b':
					sb.append("\\b");
					break;
				case '\f':
					sb.append("\\f");
					break;
				case '\n':
					sb.append("\\n");
					break;
				case '\r':
					sb.append("\\r");
					break;
				case '"':
					sb.append("\\\"");
					break;
				case '\t':
					sb.append("\\t");
					break;
				default:
					if (c < ' ' || c > 127)
					{
						Formatter formatter = new Formatter();
						formatter.format("\\u%04x", (int)c);
						sb.append(formatter.toString());
					}
					else
					{
						sb.append(c);
					}
			}
		}
		sb.append("\"");
		return sb.toString();
	}


	public static String unicodeToString(String str) {
		Pattern pattern = Pattern.compile("(\\\\u(\\p{XDigit}{4}))");
		Matcher matcher = pattern.matcher(str);
		char ch;
		while (matcher.find()) {
			ch = (char) Integer.parseInt(matcher.group(2), 16);
			str = str.replace(matcher.group(1), ch + "");
		}
		return str;
	}

	/**
	 * The only instance method here. It reparses the JSON and prints it without pretty-printing,
	 * keeping members whose value is null. Malformed input propagates Gson's parse exception to
	 * the caller.
	 */
	public String minifyJson(String jsonInput)
	{
		JsonParser parser = new JsonParser();
		JsonElement jsonElement = parser.parse(jsonInput);

		Gson gson = new GsonBuilder()
			.serializeNulls()
			.create();

		return gson.toJson(jsonElement);
	}

	/**
	 * Any positive build constant enables the prompt; zero or negative disables it.
	 */
	public static boolean IsAskUserRuleEnabled() { return MarsDefine.ENABLE_ASK_USERRULE > 0; }
	public static boolean IsAskPrivacyEnabled() { return MarsDefine.ENABLE_ASK_PRIVACY > 0; }

	/**
	 * The new locale takes effect through updateConfiguration on the context's shared Resources.
	 * Unlike the String overload, it leaves Locale.getDefault() unchanged.
	 */
	public static void SetLocale(Locale locale)
	{
		Resources resources = MarsMain.Instance().GetContext().getResources();
		DisplayMetrics displayMetrics = resources.getDisplayMetrics();
		Configuration configuration = resources.getConfiguration();
		configuration.setLocale(locale);
		MarsMain.Instance().GetContext().createConfigurationContext(configuration);
		resources.updateConfiguration(configuration, displayMetrics);
	}

	public static void SetLocale(String lang)
	{
		Locale locale = new Locale(lang);
		// Also changes the JVM default locale. After this, GetDeviceLanguage and
		// GetDeviceLanguageAfterMapping report the set language rather than the device's own.
		Locale.setDefault(locale);

		Resources resources = MarsMain.Instance().GetContext().getResources();
		DisplayMetrics displayMetrics = resources.getDisplayMetrics();
		Configuration configuration = resources.getConfiguration();
		configuration.setLocale(locale);
		MarsMain.Instance().GetContext().createConfigurationContext(configuration);
		resources.updateConfiguration(configuration, displayMetrics);
	}

	/**
	 * Forces the font scale to 1.0 so SDK layouts ignore the system text-size setting. Resources
	 * are updated only when the scale actually differs.
	 */
	private static void resetFontScale()
	{
		Configuration configuration = MarsMain.Instance().GetContext().getResources().getConfiguration();
		if (configuration.fontScale != 1.0f)
		{
			configuration.fontScale = 1.0f;
			MarsMain.Instance().GetContext().createConfigurationContext(configuration);
			MarsMain.Instance().GetContext().getResources().updateConfiguration(configuration, MarsMain.Instance().GetContext().getResources().getDisplayMetrics());
		}
	}

	public static String GetSDKCompany()
	{
		return GetStringResource("Company");
	}

	/**
	 * Any id not listed, including 10, falls through to Locale.US. Both 6 and 41 give Traditional
	 * Chinese.
	 */
	public static Locale LanguageToLocale(int i)
	{
		switch (i)
		{
			case 6:		// HK
			case 41:	// TW
				return Locale.TRADITIONAL_CHINESE;
			case 22:
				return Locale.JAPAN;
			case 23:
				return Locale.KOREA;
			case 40:
				return Locale.SIMPLIFIED_CHINESE;
			case 20:
				return new Locale("id", "ID");
			case 36:
				return new Locale("th", "TH");
			case 39:
				return new Locale("vi", "VN");
		}
		return Locale.US;
	}

	/**
	 * Shorthand that never triggers the account-related resets.
	 */
	public static void SetSDKLanguage(int i)
	{
		SetSDKLanguage(i, false);
	}

	/**
	 * GetResourceId also calls this, with isFromAccount false, on every resource lookup, so it
	 * runs very often.
	 */
	public static void SetSDKLanguage(int LanguageID, boolean isFromAccount)
	{
		//儲存語言于Settings
		PrefsStore.getInstance().setIntForever("MarsSDKLanguage", LanguageID);

		//判別是否要語言切換
		Locale nowLocale = LanguageToLocale(LanguageID);
		if (nowLocale != GetLocale())
		{
			SetLocale(nowLocale);
		}

		//Font size reset
		resetFontScale();
		// Only when the change comes from the account flow and a non-empty player id exists are
		// the stored user-rule and privacy update times reset to 0, for that player and globally.
		if (isFromAccount && !(LoginMgr.Instance().GetPlayerID() == null || LoginMgr.Instance().GetPlayerID().equals("")))
		{
			PrefsAccount.forPlayer(LoginMgr.Instance().GetPlayerID()).setUserRuleUpdateTime(Long.valueOf("0"));
			PrefsAccount.forPlayer(LoginMgr.Instance().GetPlayerID()).setPrivacyUpdateTime(Long.valueOf("0"));
			PrefsStore.getInstance().setInt("Mars_UserRule_UpdateTime", 0);
		}
	}

	/**
	 * Language tag of the JVM default locale, e.g. "zh-TW" or "zh-Hant-HK". SetLocale(String)
	 * changes it.
	 */
	public static String GetDeviceLanguage()
	{
		return Locale.getDefault().toLanguageTag();
	}

	/**
	 * Tag of the first locale in the current resource configuration, which SetLocale changes.
	 */
	public static String GetLocaleString()
	{
		return MarsMain.Instance().GetContext().getResources().getConfiguration().getLocales().get(0).toLanguageTag();
	}

	public static Locale GetLocale()
	{
		return MarsMain.Instance().GetContext().getResources().getConfiguration().getLocales().get(0);
	}

	/**
	 * Several names share a value, e.g. "UJOneClick" and "ChangeAccount" both give 9. Unknown
	 * names are logged and give -100.
	 */
	public static int UISwitchStringToInt(String str)
	{
		switch (str)
		{
			case "BindPlatform":
				return 0;
			case "AccountManagement":
			case "Facebook":
				return 1;
			case "News":
				return 2;
			case "FanPage":
			case "GooglePlay":
				return 3;
			case "Report":
				return 4;
			case "FAQ":
				return 5;
			case "Twitter":
			case "PrivacyPolicy":
				return 6;
			case "TermsOfServices":
				return 7;
			case "ChangePassword":
				return 8;
			case "UJOneClick":
			case "ChangeAccount":
				return 9;
			case "TelephoneVerify":
				return 10;
			case "EmailVerify":
				return 11;
			case "MoJoyEmailVerify":
				return 12;
			case "DeleteAccount":
				return 13;
			case "Telephone":
				return 18;
			case "GameCenter":
				return 21;
			case "DMM":
				return 22;
			case "Apple":
				return 23;

			default:
				UjLog.LogErr("Cant find case : " + str);
				return -100;
		}
	}

	public static boolean IsEmailAddress(String Address)
	{
		Pattern pattern = Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
		Matcher matcher = pattern.matcher(Address);
		return matcher.matches();
	}

	@Deprecated
	public static String GetMarsSettingWithSDKLanguage(String key)
	{
		// Chinese languages: TW, HK, CN
		if (GetSDKLanguage() == 41 || GetSDKLanguage() == 6 || GetSDKLanguage() == 40)
		{
			// For the Chinese ids the suffix depends on the "Company" resource. A company other
			// than "uj" or "up" leaves the key unsuffixed.
			if (GetSDKCompany().equals("uj"))
				key += "TW";
			else if (GetSDKCompany().equals("up"))
				key += "HK";
		}
		else if (GetSDKLanguage() == 22)
		{
			// Example: with language 22, the key "Name" looks up the string resource "NameJP".
			key += "JP";
		}
		else if (GetSDKLanguage() == 23)
		{
			key += "KO";
		}
		else
			key += "EN";
		return GetStringResource(key);
	}

	/**
	 * The stored preference wins. The device mapping is computed on every call, but it is used
	 * only when nothing has been stored yet.
	 */
	public static int GetSDKLanguage()
	{
		//default DeviceLang
		int defaultLanguageId = GetDeviceLanguageAfterMapping();
		int languageId = PrefsStore.getInstance().getInt("MarsSDKLanguage", defaultLanguageId);

		return languageId;
	}

	/**
	 * True only for 9 and 3, the values UISwitchStringToInt gives for "ChangeAccount"/"UJOneClick"
	 * and "FanPage" among others.
	 */
	public static boolean IsHighPriorityPlatform(int uiSwitch)
	{
		if ((uiSwitch == 9) || (uiSwitch == 3))
			return true;
		return false;
	}

	/**
	 * Id 6 gives the bare "zh", while 41 gives "zh-TW". Any unlisted id, including 10, gives
	 * "en-US".
	 */
	public static String LanguageCodeConverter(int i)
	{
		switch (i)
		{
			case 6:
				return "zh";
			case 20:
				return "id-ID";
			case 36:
				return "th-TH";
			case 22:
				return "ja-JP";
			case 23:
				return "ko-KR";
			case 40:
				return "zh-CN";
			case 41:
				return "zh-TW";
			default:
				return "en-US";
		}
	}

	/**
	 * Order matters. Exact Traditional tags and "zh-CN" are checked before the script subtags, so
	 * "zh-Hant-HK", which is not equal to "zh-HK", still reaches 41 through contains("zh-Hant").
	 * contains("ja") is a plain substring test. A bare "zh" or any other tag falls to 10.
	 */
	public static int GetDeviceLanguageAfterMapping()
	{
		String languageTag = GetDeviceLanguage();
		if (languageTag.equals("zh-TW") || languageTag.equals("zh-HK") || languageTag.equals("zh-MO"))
			return 41;
		else if (languageTag.equals("zh-CN"))
			return 40;
		else if (languageTag.contains("zh-Hant"))
			return 41;
		else if (languageTag.contains("zh-Hans"))
			return 40;
		else if (languageTag.contains("ja"))
			return 22;
		else if (languageTag.contains("ko-KR"))
			return 23;
		else
			return 10;
	}

	public static String[] GetAreaCodeList()
	{
		JSONObject response = TelephoneVerify.Instance().GetServerAreaCodeList();
		if (response != null && response.length() > 0)
		{
			String[] ret = new String[response.length()];

			Iterator<String> iterator = response.keys();
			int index = 0;
			while(iterator.hasNext())
			{
				ret[index] = unicodeToString(response.optString(iterator.next()));
				index++;
			}
			return ret;
		}
		else
		{
			try
			{
				String key = "";
				switch (GetSDKLanguage())
				{
					case 41:
						key = "area_code_tw";
						break;
					case 10:
						key = "area_code_en";
						break;
					case 36:
						key = "area_code_th";
						break;
					case 23:
						key = "area_code_ko";
						break;
					case 20:
						key = "area_code_id";
						break;
					default:
						key = "area_code";
						break;
				}
				return MarsMain.Instance().GetActivity().getResources().getStringArray(GetResourceId("array", key));
			}
			catch (Exception e)
			{
				UjLog.LogErr("UjTools.GetStringArrayResource", e);
				return null;
			}
		}
	}

	/**
	 * Delegates the whole restart to AppRestarter.
	 */
	public static void RestartUnity()
	{
		AppRestarter appRestarter = new AppRestarter();
		appRestarter.restartApp();
	}

	public static Bitmap SavePixels(int x, int y, int w, int h, GL10 gl)
	{
		// The buffer holds y + h rows because the read starts at row 0.
		int b[] = new int[w * (y + h)];
		int bt[] = new int[w * h];
		IntBuffer ib = IntBuffer.wrap(b);
		ib.position(0);
		// Reads y + h rows starting at row 0, but only rows y to y + h of the buffer are copied
		// into the bitmap.
		gl.glReadPixels(x, 0, w, y + h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, ib);

		for (int i = 0, k = 0; i < h; i++, k++)
		{//OpenGL pixels are RGBA and bottom-up, so swap red/blue and flip vertically
			for (int j = 0; j < w; j++)
			{
				int pix = b[(i + y) * w + j];
				int pb = (pix >> 16) & 0xff;
				int pr = (pix << 16) & 0x00ff0000;
				// Example: 0xFF332211 gives pb 0x33 and pr 0x110000, so the result is 0xFF112233.
				int pix1 = (pix & 0xff00ff00) | pr | pb;
				bt[(h - k - 1) * w + j] = pix1;
			}
		}
		return Bitmap.createBitmap(bt, w, h, Bitmap.Config.ARGB_8888);
	}

	/**
	 * True only for ConnectionResult.SUCCESS. Any other status, such as an update being required,
	 * counts as unavailable.
	 */
	public static boolean IsGooglePlayServicesAvailable(Context pContext)
	{
		GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();

		int status = googleApiAvailability.isGooglePlayServicesAvailable(pContext);

		if (status != ConnectionResult.SUCCESS)
		{
			return false;
		}

		return true;
	}

	/**
	 * Adding 0.5 before truncation rounds positive values to the nearest integer. At density 2.0,
	 * 15 px gives 7.5 + 0.5 = 8 dp.
	 */
	public static int px2dp(float pxValue)
	{
		final float scale = MarsMain.Instance().GetActivity().getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * At density 2.625, 3 dp gives 7.875 + 0.5, truncated to 8 px.
	 */
	public static int dp2px(float dpValue)
	{
		final float scale = MarsMain.Instance().GetActivity().getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
	/**
	 * HmacSHA256加密
	 */
	public static String Base64Sha256(String szOriginalString, String szSecretKey)
	{
		// The result is lowercase hex from toHex, or null if the key bytes, Mac setup or digest
		// throw. The computed hash is written to the info log.
		String szHash = null;

		try
		{
			Mac sha256_HMAC = Mac.getInstance("HmacSHA256");
			SecretKeySpec secret_key = new SecretKeySpec(szSecretKey.getBytes("UTF-8"), "HmacSHA256");
			sha256_HMAC.init(secret_key);

			szHash = toHex(sha256_HMAC.doFinal(szOriginalString.getBytes("UTF-8")));
			UjLog.LogInfo("hash = " + szHash);
		}
		catch (Exception e)
		{
			UjLog.LogErr("UjTools.Base64Sha256", e);
		}

		return szHash;
	}
	/**
	 * Emits the high nibble, then the low nibble, for each byte, e.g. 0xAB gives "ab". Null input
	 * gives null.
	 */
	static String toHex(byte[] bytes)
	{
		if (bytes == null)
			return null;
		final String hex = "0123456789abcdef";
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes)
			sb.append(hex.charAt((b & 0xF0) >> 4)).append(hex.charAt((b & 0x0F)));
		return sb.toString();
	}

	/**
	 * Produces one "KeyHash:" line per signing certificate, each a Base64 SHA-1 digest of the
	 * certificate bytes. Base64.DEFAULT already ends its output with a newline, so each entry is
	 * followed by an empty line. Returns "" if the package or algorithm lookup fails.
	 */
	public static String GetFacebookAndroidKeyHashes()
	{
		String result = "";
		try
		{
			PackageInfo info = MarsMain.Instance().GetActivity().getPackageManager().getPackageInfo(MarsMain.Instance().GetActivity().getPackageName(),
				PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures)
			{
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				result += "KeyHash:" + Base64.encodeToString(md.digest(), Base64.DEFAULT) + "\n";
			}
		}
		catch (PackageManager.NameNotFoundException e)
		{
			UjLog.printStackTrace(e);
		}
		catch (NoSuchAlgorithmException e)
		{
			UjLog.printStackTrace(e);
		}
		UjLog.LogInfo(result);

		return result;
	}

	/**
	 * Draws the overlay onto base in place and returns the same base instance. The offset is the
	 * overlay's screen position minus base's, so with base at (0,0) and a dialog at (40,120) the
	 * dialog lands at (40,120) in the image.
	 */
	public static Bitmap combineImages(Bitmap base,Bitmap overlay, int[] baseLocation, int[] overlayLocation)
	{
		//Caculate offset
		int offset_x = overlayLocation[0] - baseLocation[0];
		int offset_y = overlayLocation[1] - baseLocation[1];
		Canvas canvas = new Canvas(base);
		canvas.drawBitmap(overlay, offset_x,offset_y, new Paint());
		return base;
	}

	public static void FullScreenshot(String PlayerId, boolean bChatRoom)
	{
		Date now = new Date();
		String fileName;
		// hh is the 12-hour clock, so morning and evening captures at the same clock time share a
		// name.
		fileName = PlayerId + String.format("@%s.jpg", new SimpleDateFormat("yyyy-MM-dd_hh:mm:ss", Locale.getDefault()).format(now));
		try
		{
			//get base view, and base image
			View baseView = MarsMain.Instance().MainLayout().getRootView();
			baseView.buildDrawingCache();
			Bitmap image = Bitmap.createBitmap(baseView.getDrawingCache());

			// get the view of the dialog currently shown, if any (a dialog not shown has no drawing cache)
			if (AccountDialogHost.getInstance().getDialog() != null && AccountDialogHost.getInstance().getDialog().isShowing()) {
				View dialog_view = AccountDialogHost.getInstance().getDialog().getWindow().getDecorView().getRootView();
				dialog_view.buildDrawingCache();
				Bitmap dialog_image = Bitmap.createBitmap(dialog_view.getDrawingCache());
				//Combine image by dialog view and base view
				int loc_base[] = new int[2];
				baseView.getLocationOnScreen(loc_base);
				int loc_dlg[] = new int[2];
				dialog_view.getLocationOnScreen(loc_dlg);
				image = combineImages(image, dialog_image, loc_base, loc_dlg);
			} else {
				UjLog.LogInfo("no dialog view");
			}

			OutputStream fos;
			Context context = MarsMain.Instance().GetContext();
			ContentResolver resolver = context.getContentResolver();
			ContentValues contentValues = new ContentValues();
			contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
			contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
			// From Q on, the image goes to Pictures/ScreenShots/. Earlier versions have no
			// RELATIVE_PATH column, so MediaStore picks its default location.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, String.format("%s/%s/", Environment.DIRECTORY_PICTURES, "ScreenShots")
				);
			}
			Uri imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
			fos = resolver.openOutputStream(imageUri);
			if (fos == null) {
				throw new IOException("Failed to get output stream.");
			}
			// Quality 100 keeps JPEG loss as low as the format allows. Any failure along the way
			// is only logged.
			image.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
		}
		catch (Exception e)
		{
			UjLog.printStackTrace(e);
		}
	}

	public static boolean IsUseScopedStorage()
	{
		int sdkInt = android.os.Build.VERSION.SDK_INT;
		// Q itself returns false. Only the releases after it count.
		if (sdkInt > Build.VERSION_CODES.Q)
			return true;
		return false;
	}

	// Returns false when the last known location comes from a mock provider
	public static boolean CheckGPSReal()
	{
		LocationManager locationManager = (LocationManager) MarsMain.Instance().GetContext().getSystemService(Context.LOCATION_SERVICE);
		// Without at least one of the fine or coarse location permissions, the method returns
		// false, the same result as when a mock location is detected.
		if (ActivityCompat.checkSelfPermission(MarsMain.Instance().GetContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
			&& ActivityCompat.checkSelfPermission(MarsMain.Instance().GetContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
		{
			UjLog.LogInfo("Location permission not found");
			return false;
		}

		Location networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		boolean isMockNetwork = networkLocation != null && networkLocation.isFromMockProvider();
		Location gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		boolean isMockGps = gpsLocation != null && gpsLocation.isFromMockProvider();
		if (isMockGps)
			UjLog.LogInfo("isMock_GPS");
		if (isMockNetwork)
			UjLog.LogInfo("isMock_netWork");
		// If neither provider has a last known location, both flags stay false and the method
		// returns true.
		return !isMockGps && !isMockNetwork;
	}

	/**
	 * For adaptive icons only the foreground layer is returned, so the background layer is not
	 * included. Returns null if the package lookup fails.
	 */
	public static Drawable getAppIcon()
	{
		try
		{
			Drawable icon = MarsMain.Instance().GetContext().getPackageManager().getApplicationIcon(MarsMain.Instance().GetContext().getPackageName());//icon from packageManager
			if (icon instanceof AdaptiveIconDrawable)
			{
				UjLog.LogDebug("App Icon is AdaptiveIconDrawable, get with foreground");
				return ((AdaptiveIconDrawable) icon).getForeground();
			}
			return icon;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			UjLog.LogErr("UjTools.getAppIcon", e);
			return null;
		}
	}

	public static Bitmap getBitmapFromView(View view)
	{
		// The bitmap is sized from the view's current width and height before it is re-measured. A
		// view larger when unconstrained is clipped, and a zero-size view makes createBitmap
		// throw.
		Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(returnedBitmap);
		view.setDrawingCacheEnabled(true);
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.draw(canvas);
		return returnedBitmap;
	}

	/**
	 * Returns one of the Configuration.ORIENTATION_* constants of the activity's resources.
	 */
	public static int getOrientation()
	{
		return MarsMain.Instance().GetActivity().getResources().getConfiguration().orientation;
	}

	/**
	 * The same algorithm name, e.g. "HmacSHA256", is used for both the key spec and the Mac. The
	 * output is zero-padded lowercase hex, or null if encoding, key or algorithm setup fails.
	 */
	public static String Hash_Hmac(String algorithm, String data, String key)
	{
		String digest = null;
		try
		{
			SecretKeySpec signingKey = new SecretKeySpec(key.getBytes("UTF-8"), algorithm);
			Mac mac = Mac.getInstance(algorithm);
			mac.init(signingKey);

			byte[] rawHmac = mac.doFinal(data.getBytes("UTF-8"));

			StringBuilder result = new StringBuilder();
			for (byte element : rawHmac)
			{
				String hex = Integer.toHexString(0xFF & element);
				if (hex.length() == 1)
				{
					result.append('0');
				}
				result.append(hex);
			}
			digest = result.toString();
		}
		catch (UnsupportedEncodingException | InvalidKeyException | NoSuchAlgorithmException e)
		{
			UjLog.LogErr("UjTools.Hash_Hmac", e);
		}
		return digest;
	}

	/**
	 * Hashes the UTF-8 bytes of the input and returns 64 lowercase hex characters, or "" if
	 * hashing throws.
	 */
	public static String getSHA256(String input)
	{
		MessageDigest messageDigest = null;
		try
		{
			messageDigest = MessageDigest.getInstance("SHA-256");
			messageDigest.update(input.getBytes("UTF-8"));
			return toHex(messageDigest.digest());
		}
		catch (NoSuchAlgorithmException e)
		{
			UjLog.printStackTrace(e);
		}
		catch (UnsupportedEncodingException e)
		{
			UjLog.printStackTrace(e);
		}
		return "";
	}
}
