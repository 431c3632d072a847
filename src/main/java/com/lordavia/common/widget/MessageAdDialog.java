/*
 * Dialog with a message line and an ad area. On each show, unless setShowAds(false) was called, it
 * clears the ad container, hides the divider and asks AdManager for a bigPicAd view. A view
 * returned at once is added directly; one that loads later is added through the listener, but only
 * if the dialog is still showing. The divider appears only when bigPicAd has the ADMOB type.
 */
package com.lordavia.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordavia.ads.core.AdProvider;
import com.lordavia.ads.core.model.AdUnit;
import com.lordavia.common.ad.AdManager;
import com.dj.mixer.djstudio.musicmixer.R;

public class MessageAdDialog  extends Dialog{
	private LinearLayout adContainer;
	private TextView messageView;	
	private final View divider;
	private boolean showAds = true;

	public MessageAdDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.dialog_message_ad);
		messageView = findViewById(R.id.message);
		adContainer=findViewById(R.id.lvAds);
		divider = findViewById(R.id.line);
	}
	
	public MessageAdDialog(Context context) {
		this(context, R.style.default_dialog);
	}
	
	public void setMessage(CharSequence message) {
        messageView.setText(message);
        messageView.setVisibility(View.VISIBLE);
    }
    public void setMessage(int message) {
        messageView.setText(message);
        messageView.setVisibility(View.VISIBLE);
    }
    
    public  void setShowAds(boolean showAds) {
		this.showAds = showAds;
	}
    
    @Override
    public void show() {    	
    	super.show();
    	if (showAds) {
    		// Clearing first keeps repeated show calls from stacking old ad views.
    		adContainer.removeAllViews();
    		divider.setVisibility(View.GONE);
			View nativeAdView = AdManager.getInstance().getAdView(AdManager.bigPicAd, new AdProvider.AdListener() {
				@Override
				public boolean onAdViewReady(View adView) {				
					// The result reports whether the ad was added; if the dialog closed before the
					// ad loaded, nothing is added.
					boolean  showSuccess  = isShowing();
					if(showSuccess){						
						adContainer.addView(adView);
						adContainer.setVisibility(View.VISIBLE);
						if(AdManager.bigPicAd.getAdType() == AdUnit.AdType.TYPE_ADMOB)
							divider.setVisibility(View.VISIBLE);
					}
					return showSuccess;
				}
				
				@Override
				public void onAdDismissed() {	
				}
			});
			if (nativeAdView != null){			
				adContainer.setVisibility(View.VISIBLE);	
				if(AdManager.bigPicAd.getAdType() == AdUnit.AdType.TYPE_ADMOB)
					divider.setVisibility(View.VISIBLE);
				adContainer.addView(nativeAdView);	
			}		
		}
    }
 

}
