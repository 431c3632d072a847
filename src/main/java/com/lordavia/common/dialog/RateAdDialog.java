/*
 * Bottom dialog fragment with two modes, chosen by the KEY_IS_COMMENTED preference and the Xiaomi
 * build check. If the user has already rated or the build is Xiaomi, the rate prompt and confirm
 * button are hidden, cancel becomes an exit button, and a smallPicAd view from AdManager fills the
 * ad container. Otherwise confirm calls RateUtils.rateApp, which records the rating and opens the
 * store, and the ad container stays hidden. In both modes cancel dismisses the dialog and finishes
 * the host activity.
 */
package com.lordavia.common.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.valrinor.musicdj.MyApp;
import com.lordavia.ads.core.AdProvider;
import com.lordavia.common.ad.AdManager;
import com.lordavia.common.util.RateUtils;
import com.dj.mixer.djstudio.musicmixer.R;

public class RateAdDialog extends DialogFragment{

	/**
	 * A field so the ad listener, which can run after onCreateView returns, can reach it.
	 */
	LinearLayout adContainer;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_rate_ad, container, false);
		Button sureButton = view.findViewById(R.id.btn_sure);
		Button cancelButton = view.findViewById(R.id.btn_cancel);
		//初始化Ad
		adContainer=view.findViewById(R.id.lvAds);

		SharedPreferences preferences = getActivity().getSharedPreferences("PRE_DEFAULT", Context.MODE_PRIVATE);
		boolean isCommented = preferences.getBoolean("KEY_IS_COMMENTED", false); 	
		boolean isXiaomi = MyApp.isXiaomiBuild();
		if(isCommented || isXiaomi) {
			sureButton.setVisibility(View.GONE);
			cancelButton.setText(R.string.exit);
			cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					getActivity().finish();
				}
			});
			
			view.findViewById(R.id.rate_prompt_layout).setVisibility(View.GONE);
			// If AdManager.initServices has not run, smallPicAd is null, getAdView returns null,
			// and no ad is shown.
			View nativeAdView = AdManager.getInstance().getAdView(AdManager.smallPicAd, new AdProvider.AdListener() {
				@Override
				public boolean onAdViewReady(View adView) {				
					// The ad can arrive after the dialog is dismissed and removed; it is added only
					// while the fragment is added, and the result reports whether it was added.
					boolean  showSuccess  = isAdded();
					if(showSuccess){						
						adContainer.addView(adView);
						adContainer.setVisibility(View.VISIBLE);						
					}
					return showSuccess;
				}
				
				@Override
				public void onAdDismissed() {	
				}
			});
			// A view returned at once is added here; a view that loads later arrives through
			// onAdViewReady instead.
			if (nativeAdView != null){			
				adContainer.setVisibility(View.VISIBLE);		
				adContainer.addView(nativeAdView);	
			}		
		} else {
			sureButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					RateUtils.rateApp(getActivity());
					dismiss();
				}
			});

			cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					getActivity().finish();
				}
			});

			adContainer.setVisibility(View.GONE);
		}

		return view;
	}

	@Override
	public void onStart()
	{
	    super.onStart();

	    // Show the dialog at the bottom, full width
	    Dialog dialog = getDialog();
	    if (dialog != null) {
	    	Window window = dialog.getWindow();
		    window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
	    	window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	    }
	}

	/**
	 * The style DialogFragment applies to the dialog it creates.
	 */
	@Override
	public int getTheme() {
		return R.style.ActionSheetDialogStyle;
	}
}
