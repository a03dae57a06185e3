/*
 * Shows or hides a fallback background image as AdMob ads load: a received ad hides it, and a
 * failure shows it again only if no ad has arrived yet.
 */
package com.hg.townsmen6.util.moregames;

import android.view.View;
import android.widget.ImageView;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.hg.townsmen6.HG;

public class SimpleAdListener implements AdListener {

	private ImageView background;
	/**
	 * Stays true once any ad arrives, so later failures never show the background again.
	 */
	private boolean hasReceivedAd;
	
	/**
	 * @param background The image view which should be hidden if an AdMob ad is loaded
	 */
	public SimpleAdListener(ImageView background) {
		this.background = background;
	}
	
    @Override public void onReceiveAd(Ad ad) {
    	hasReceivedAd = true;
    	if (background != null) {
    		background.setVisibility(View.INVISIBLE);
    	}
    }
    
	@Override public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
		// HG.adViewsVisible must also be true for the background to reappear.
		if (!hasReceivedAd && background != null && HG.adViewsVisible) {
    		background.setVisibility(View.VISIBLE);
		}
	}
	
	@Override public void onPresentScreen(Ad ad) {}
	@Override public void onLeaveApplication(Ad ad) {}
	@Override public void onDismissScreen(Ad ad) {}
}
