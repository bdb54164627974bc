package com.mopub.mobileads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for MoPub's banner view (MoPub is an ad service, not rebuilt here): a plain grey
 * strip that loads when it has an ad unit id.
 */
public class MoPubView extends View
{
	public interface BannerAdListener
	{
		void onBannerLoaded(MoPubView banner);
		void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);
		void onBannerClicked(MoPubView banner);
		void onBannerExpanded(MoPubView banner);
		void onBannerCollapsed(MoPubView banner);
	}

	private String adUnitId_;
	private BannerAdListener listener_;

	public MoPubView(Context context)
	{
		super(context);
		setBackgroundColor(Color.DKGRAY);
	}

	public void setAdUnitId(String adUnitId)
	{
		adUnitId_ = adUnitId;
	}

	public void setBannerAdListener(BannerAdListener listener)
	{
		listener_ = listener;
	}

	public void loadAd()
	{
		if(adUnitId_ != null && adUnitId_.length() > 0)
			listener_.onBannerLoaded(this);
		else
			listener_.onBannerFailed(this, MoPubErrorCode.MISSING_AD_UNIT_ID);
	}

	public void destroy()
	{
		if(getParent() != null)
			((ViewGroup)getParent()).removeView(this);
	}
}
