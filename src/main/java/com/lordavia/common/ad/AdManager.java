/*
 * Loads ad services by class name at runtime and routes ad units and ad-view requests to them.
 * initServices loads a default service, picked by the Xiaomi and Huawei build checks, and, on
 * non-Xiaomi builds, a Facebook service; a service whose load throws stays null. It then runs
 * initAds, which creates the shared static units and registers each through addInitAd. getAdView
 * checks the purchase flag and no-ad period in the PRE_DEFAULT preferences before asking the
 * routed service for a view.
 */
package com.lordavia.common.ad;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;

import com.valrinor.musicdj.MyApp;
import com.lordavia.ads.core.AdProvider;
import com.lordavia.ads.core.model.AdUnit;

import java.lang.reflect.Constructor;

public class AdManager implements AdProvider {
	private static AdManager instance;
	/**
	 * Assigned by initAds. In the Xiaomi and Huawei branch, smallAd, backupSmallAd and smallPicAd
	 * are one object, and smallAltAd and mainAd are not assigned.
	 */
	public static AdUnit allAd;
	public static AdUnit smallAd;
	public static AdUnit backupSmallAd;
	public static AdUnit mainAd;
	
	/**
	 * Shown even while the no-ad period is active
	 */
	public static AdUnit smallAltAd;
	public static AdUnit smallPicAd;
	public static AdUnit bigPicAd;
	
	
	/**
	 * A null service means its class could not be loaded or built; units routed to it are dropped,
	 * and requests for them give null.
	 */
	private AdProvider defaultService;
	private AdProvider facebookService;
	
	/**
	 * Set by initServices and read by getAdView for preferences, so initServices must run before
	 * any getAdView call.
	 */
	private Context context;
	
	private AdManager() {
	}
	
	public static final synchronized AdManager getInstance() {
		if (instance == null) {
			instance = new AdManager();
		}
		
		return instance;
	}
	
	/**
	 * Each load has its own try, so a failure, logged under AppNativeAd, stops neither the other
	 * load nor initAds.
	 */
	public void initServices(boolean debug, Context context) {
		this.context = context;
				
		try{
			String serviceClass ;
		
			// XIAOMI、HUAWEI
			if (MyApp.isHuaweiBuild() || MyApp.isXiaomiBuild()) {
				serviceClass = "com.lordavia.ad.service.xiaomi.NativeAdService";
			} else
			{
				serviceClass = "com.lordavia.ad.service.NativeAdService";
			}
				
			Class<?> nativeAdServiceClass = Class.forName(serviceClass);
			// The lookup needs a declared constructor taking a boxed Boolean and a Context;
			// newInstance boxes debug to match, and setAccessible admits a non-public constructor.
			Constructor<?> constructor = nativeAdServiceClass.getDeclaredConstructor(Boolean.class, Context.class);
			constructor.setAccessible(true);
			defaultService = (AdProvider)constructor.newInstance(debug, context);			
		}catch(Exception e) {
			Log.w("AppNativeAd", "load NativeAdService failed!", e);
		} 
		
		try{
			// always true for this build, so the Facebook service is always loaded
			if (!MyApp.isXiaomiBuild()) {
				Class<?> facebookNativeAdServiceClass = Class.forName("com.lordavia.ad.service.facebookad.NativeAdService");
				Constructor<?> fbconstructor = facebookNativeAdServiceClass.getDeclaredConstructor(Boolean.class, Context.class);
				fbconstructor.setAccessible(true);
				facebookService = (AdProvider)fbconstructor.newInstance(debug, context);	
			}
		}catch(Exception e) {
			Log.w("AppNativeAd", "load FacebookNativeAdService failed!", e);
		} 
	
	
		// Runs after both loads because addInitAd hands each unit to an already-loaded service;
		// run earlier, every unit would be dropped.
		initAds(context);		
	}
	
	private void initAds(Context context){
	      if ( MyApp.isXiaomiBuild() || MyApp.isHuaweiBuild()){
	      	  smallAd = new AdUnit("", AdUnit.AdType.TYPE_XIAOMI_SMALL_PIC);
	      	  smallAd.setColor(com.example.supporter.modder.R.color.secondary_text_default_material_dark);
	  		addInitAd(smallAd);
	  		backupSmallAd = smallPicAd = smallAd;
	  		
	  		allAd = new AdUnit("XIAOMI_AD_ID_ALL", AdUnit.AdType.TYPE_XIAOMI_BIG_PIC);
	      	  allAd.setColor(com.example.supporter.modder.R.color.secondary_text_disabled_material_dark);
	  		addInitAd(allAd);
	  		
	  		bigPicAd = new AdUnit("XIAOMI_AD_ID_BIG_PIC", AdUnit.AdType.TYPE_XIAOMI_BIG_PIC);
	  		bigPicAd.setColor(com.example.supporter.modder.R.color.switch_thumb_disabled_material_dark);
	  		addInitAd(bigPicAd);
	  		
			
	      } else
	      {
		      smallAd = new AdUnit("FB_PLACEMENT_ID_SMALL", AdUnit.AdType.TYPE_FACEBOOK_SMALL);
		      smallAd.setColor(com.example.supporter.modder.R.color.secondary_text_default_material_dark);
		  		addInitAd(smallAd);
		      
		      allAd = new AdUnit("FB_PLACEMENT_ID_ALL", AdUnit.AdType.TYPE_FACEBOOK_ALL);
		      allAd.setColor(com.example.supporter.modder.R.color.secondary_text_default_material_light);
		  		addInitAd(allAd);
		      bigPicAd = new AdUnit("FB_PLACEMENT_ID_BIG_PIC", AdUnit.AdType.TYPE_FACEBOOK_ALL);
		      bigPicAd.setColor(com.example.supporter.modder.R.color.secondary_text_disabled_material_light);
		  		addInitAd(bigPicAd);
		  		
		      smallAltAd = new AdUnit("FB_PLACEMENT_ID_SMALL_ALT", AdUnit.AdType.TYPE_FACEBOOK_SMALL);
		      smallAltAd.setColor(com.example.supporter.modder.R.color.switch_thumb_disabled_material_light);
		  		addInitAd(smallAltAd);
		  		
		  		smallPicAd = new AdUnit("FB_PLACEMENT_ID_SMALL_PIC", AdUnit.AdType.TYPE_FACEBOOK_SMALL);
		  		smallPicAd.setColor(com.example.supporter.modder.R.color.secondary_text_default_material_dark);
		  		addInitAd(smallPicAd);
		  		
		  			  
		  		backupSmallAd = new AdUnit("FB_PLACEMENT_ID_BACKUP_SMALL", AdUnit.AdType.TYPE_FACEBOOK_SMALL);
		  		backupSmallAd.setColor(com.example.supporter.modder.R.color.secondary_text_default_material_dark);
		  		addInitAd(backupSmallAd);
		    
		            mainAd = new AdUnit("FB_PLACEMENT_ID_MAIN", AdUnit.AdType.TYPE_FACEBOOK_ALL);
		          	mainAd.setColor(com.example.supporter.modder.R.color.switch_thumb_normal_material_light);
		          	addInitAd(mainAd);
	      }
	}
	
	@Override
	public void addInitAd(AdUnit adUnit) {
		// Only the two Facebook types go to the Facebook service; every other type, including the
		// Xiaomi ones, goes to the default service.
		if (adUnit.getAdType() == AdUnit.AdType.TYPE_FACEBOOK_ALL || adUnit.getAdType() == AdUnit.AdType.TYPE_FACEBOOK_SMALL) {
			if (facebookService != null)
				facebookService.addInitAd(adUnit);
		} else {
			if (defaultService != null)
				defaultService.addInitAd(adUnit);
		}
	}
	
	/**
	 * Returns null for a null unit, when the remove-ad purchase flag is set, during the no-ad
	 * period, or when the routed service is null; otherwise returns what that service gives.
	 */
	@Override
	public View getAdView(AdUnit adUnit, AdListener adListener) {	
		View view =  null;
		if (adUnit != null) {
			SharedPreferences preferences = context.getSharedPreferences("PRE_DEFAULT", Context.MODE_PRIVATE);
			
			boolean removeAd = preferences.getBoolean("KEY_IS_BUY_REMOVE_AD", false);
			if (!removeAd) {
				// -1, the default when no period is stored, means no period. Example: with a
				// stored expiry of 5000 ms and a current time of 4000, no ad is shown; from 5000
				// on, ads show again.
				long makeExpire = preferences.getLong("KEY_NO_AD_EXPIRE", -1);
				/**
				 * smallAltAd ignores the no-ad expiry time
				 */
				if(AdManager.smallAltAd == adUnit)
					makeExpire = -1;
					if (makeExpire == -1 || System.currentTimeMillis() >= makeExpire) {
						if (adUnit.getAdType() == AdUnit.AdType.TYPE_FACEBOOK_ALL || adUnit.getAdType() == AdUnit.AdType.TYPE_FACEBOOK_SMALL) {
							if (facebookService != null)
								view = facebookService.getAdView(adUnit, adListener);
						} else {
							if (defaultService != null)
								view = defaultService.getAdView(adUnit, adListener);
						}
					}
			}
	}
	return view;
	}
	
}
