/*
 * Singleton helpers that read the locale, the network country and the app version through
 * UnityPlayer.currentActivity, and show toasts on that activity's UI thread.
 */
package com.evvolia.plugins;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.util.Locale;

public class Plugins {

	private static Plugins _instance = null;

	/**
	 * Creates the shared instance on the first call and returns it on every later call.
	 */
	public static Plugins Instance() {
		if(_instance == null) {
			_instance = new Plugins();
		}
		return _instance;
	}
	
	public void ToastMessage(final String message) {
		
		final Activity activity = UnityPlayer.currentActivity;
		activity.runOnUiThread(new Runnable() {
          public void run() {
           Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
          }
       });
	}
	
	/**
	 * Returns the ISO language code, except for Chinese: country CN gives "zhc" and any other
	 * country gives "zht". For example, zh-TW yields "zht" and fr-CA yields "fr".
	 */
	public String GetLanguageCode() {
		String value = Locale.getDefault().getLanguage();
		if(value.equals("zh"))
			if(Locale.getDefault().getCountry().equals("CN") )
				value = "zhc";
			else
				value = "zht";
		return value;
	}

	public String GetNationalCode() 
	{
		TelephonyManager manager = (TelephonyManager)UnityPlayer.currentActivity.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
		// Country of the registered mobile network as TelephonyManager reports it, which may be
		// empty when there is no network.
		return manager.getNetworkCountryIso();
	}

	/**
	 * Falls back to "1.0.0" when the package lookup throws or versionName is empty.
	 */
	public String getVersionName() {
		String version_name = "";
		try {
			version_name = UnityPlayer.currentActivity.getPackageManager().getPackageInfo(UnityPlayer.currentActivity.getPackageName(), 0).versionName;
		} catch (Exception e) {
           e.printStackTrace();
       	}
		if(version_name.equals(""))
			version_name = "1.0.0";
		return  version_name;
	}

}
