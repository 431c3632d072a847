/*
 * Opens Play Store pages and records that the user rated the app. openUrl joins a prefix with a
 * package name or query. When com.android.vending can handle the VIEW intent, it sends the intent
 * there; otherwise it starts a plain VIEW intent for a fallback URI. rateApp first saves
 * KEY_IS_COMMENTED, which RateAdDialog reads to skip its prompt, and notifies AdReceivers before
 * opening the app's own page.
 */
package com.lordavia.common.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.lordavia.common.AdReceivers;

import java.util.List;

public class RateUtils {
	private static void openUrl(Context context, String searchUrl, String pkgUrl) {
		String uri = searchUrl + pkgUrl;
	    Intent intent = new Intent(Intent.ACTION_VIEW);
	    intent.setData(Uri.parse(uri));
	    List<ResolveInfo> infos = context.getPackageManager().queryIntentActivities(intent, 0);
	    for(ResolveInfo info: infos) {
	      if (info.activityInfo.packageName.equals("com.android.vending")) {
	        // Setting the package sends the intent only to the store app, not to any other app
	        // that could open the URI.
	        intent.setPackage("com.android.vending");
	        context.startActivity(intent);
	        return;
	      }
	    }

	    if (searchUrl.contains("search")) {
	      uri = "" + pkgUrl;
	    } else {
	      uri = "" + pkgUrl;	      
	    }
	    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
	    context.startActivity(intent);
	}
	  
	  public static void rateApp(Context context) {
		// set israted to true		
		SharedPreferences preferences = context.getSharedPreferences("PRE_DEFAULT", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("KEY_IS_COMMENTED", true);
		editor.apply();			
		AdReceivers.markRated();
	    openUrl(context, "market://details?id=", context.getPackageName());
	  }

	  public static void openMarket(Context context, String packageName) {
	    openUrl(context, "market://details?id=", packageName);
	  }

	  public static void openDeveloperPage(Context context) {
	    openUrl(context, "market://search?q=pub:","ExampleDeveloper");
	  }

	  public static String getAppPackage(Context context) {
	    return "" + context.getPackageName();
	  }
	
}
