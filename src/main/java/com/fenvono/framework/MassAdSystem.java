/*
 * Manages two MoPub interstitials and one MoPub banner for a MassAndroidActivity, and is itself
 * the listener for their load and show callbacks. The androidAdSystem* entry points only post
 * Messages with a code in arg1. The three Handlers then run init, shutdown, load, show and hide on
 * the thread that built this object: handler for the first interstitial plus init and shutdown,
 * handler2 for the second, handler3 for the banner. androidAdSystemInit must come first, because
 * it stores the banner width and creates the ad objects. Until then, and after shutdown, load and
 * show requests find null objects and do nothing.
 */
package com.fenvono.framework;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;

public class MassAdSystem implements MoPubInterstitial.InterstitialAdListener, MoPubView.BannerAdListener
{
    /**
     * Message codes travel in Message.arg1, not Message.what, and each Handler compares arg1
     * against these values.
     */
    public static final int     HANDLER_INIT_AD                             = 100;
    public static final int     HANDLER_LOAD_FULL_SCREEN_AD                 = 110;
    public static final int     HANDLER_SHOW_FULL_SCREEN_AD                 = 120;
    public static final int     HANDLER_SHUTDOWN_AD                         = 130;
    public static final int     HANDLER_HIDE_AD                             = 100;
    
    public static final int		AD_SYSTEM_MOPUB                             = 100;
	
	/**
	 * Slot selectors: items 1 and 2 pick the first and second interstitial, and item 3 picks the
	 * banner. Any other value matches no case in the switches below and does nothing.
	 */
	public static final int 	AD_SYSTEM_AD_ITEM_1                         = 0x01;
	public static final int 	AD_SYSTEM_AD_ITEM_2                         = 0x02;
	public static final int 	AD_SYSTEM_AD_ITEM_3                         = 0x03;
	
	protected int				adSystemId_;
    
    /**
     * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that constructs MassAdSystem. Every handleMessage, including the view calls in init, runs on
     * that thread.
     */
    protected final Handler handler  = new Handler()
    
    {
        
        @Override
        public void handleMessage(final Message msg)
        
        {
            final int what = msg.arg1;
            if (what == HANDLER_INIT_AD)
                init();
            else if (what == HANDLER_LOAD_FULL_SCREEN_AD)
                loadFullScreenAd(AD_SYSTEM_AD_ITEM_1);
            else if (what == HANDLER_SHOW_FULL_SCREEN_AD)
                showFullScreenAd(AD_SYSTEM_AD_ITEM_1);
            else if (what == HANDLER_SHUTDOWN_AD)
                shutdown();
        }
    };
    
    /**
     * Routes only load and show for the second interstitial; the init, shutdown and hide codes are
     * not handled here.
     */
    protected final Handler handler2  = new Handler()
    
    {
        
        @Override
        public void handleMessage(final Message msg)
        
        {
            final int what = msg.arg1;
            if (what == HANDLER_LOAD_FULL_SCREEN_AD)
                loadFullScreenAd(AD_SYSTEM_AD_ITEM_2);
            else if (what == HANDLER_SHOW_FULL_SCREEN_AD)
                showFullScreenAd(AD_SYSTEM_AD_ITEM_2);
        }
    };


    /**
     * Serves the banner: the load and show codes fetch and reveal it, and the hide code sets it to
     * GONE without destroying it.
     */
    protected final Handler handler3  = new Handler()

    {

        @Override
        public void handleMessage(final Message msg)

        {
            final int what = msg.arg1;
            if (what == HANDLER_LOAD_FULL_SCREEN_AD)
                loadFullScreenAd(AD_SYSTEM_AD_ITEM_3);
            else if (what == HANDLER_SHOW_FULL_SCREEN_AD)
                showFullScreenAd(AD_SYSTEM_AD_ITEM_3);
            else if (what == HANDLER_HIDE_AD)
            {
                if (moPubView != null)
                    moPubView.setVisibility(View.GONE);
            }
        }
    };
    

    public MassAndroidActivity   activity_;
    
    //mopub
    MoPubInterstitial           mopubInterstitial_;
    /**
     * Loading flags are raised by loadFullScreenAd and cleared by the listener callbacks below.
     * Loaded flags are set on success and cleared on dismissal or shutdown.
     */
    boolean                     mopubInterstitialIsLoaded_;
    boolean                     mopubInterstitialIsLoading_;
    
    MoPubInterstitial           mopubInterstitial2_;
    boolean                     mopubInterstitialIsLoaded2_;
    boolean                     mopubInterstitialIsLoading2_;

    public MoPubView			moPubView;
    boolean						mopubBannerIsLoaded_;
    boolean						mopubBannerIsLoading_;

    
    /**
     * Pixel width for the banner. androidAdSystemInit stores it just before posting the init
     * message, so init sees the caller's value.
     */
    private int					width_;
    
    
    public MassAdSystem(MassAndroidActivity _activity)
    {
    	activity_                       = _activity;
    	//mopub
        mopubInterstitial_          = null;
        mopubInterstitialIsLoaded_  = false;
        mopubInterstitialIsLoading_ = false;
        
        mopubInterstitial2_          = null;
        mopubInterstitialIsLoaded2_  = false;
        mopubInterstitialIsLoading2_ = false;

        moPubView     = null;
        mopubBannerIsLoaded_  = false;
        mopubBannerIsLoading_ = false;

    }
    
    /**
     * Each ad object is built only while its field is null, so a repeated init keeps the existing
     * ads, and shutdown followed by init rebuilds all three. Each object registers this instance
     * as its listener.
     */
    public void init()
    {
        final String INTERSTITIAL_AD_UNIT_ID = "YOUR_INTERSTITIAL_AD_UNIT_ID_1";
        final String INTERSTITIAL_AD_UNIT_ID2 = "YOUR_INTERSTITIAL_AD_UNIT_ID_2";
        
        if (mopubInterstitial_ == null)
        {
            mopubInterstitial_ = new MoPubInterstitial(activity_, INTERSTITIAL_AD_UNIT_ID);
            mopubInterstitial_.setInterstitialAdListener(this);
        }


        if (mopubInterstitial2_ == null)
        {
            mopubInterstitial2_ = new MoPubInterstitial(activity_, INTERSTITIAL_AD_UNIT_ID2);
            mopubInterstitial2_.setInterstitialAdListener(this);
        }


        if (moPubView == null)
		{
            moPubView = new MoPubView(activity_);
            // isTablet picks both the banner ad unit and the aspect ratio used for the layout size
            // below.
            if (!activity_.isTablet) {
                moPubView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID_PHONE");
            } else
            {
                moPubView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID_TABLET");
            }
            moPubView.setBannerAdListener(this);

            RelativeLayout.LayoutParams params;
            if (!activity_.isTablet)
            {
                // Height keeps the 320x50 phone ratio with integer division: width 1080 gives
                // 1080*50/320 = 168 px (168.75 truncated).
                params = new RelativeLayout.LayoutParams(width_, (width_ * 50) / 320);
            }else
            {
                // Tablet height follows the 728x90 ratio: width 1456 gives 1456*90/728 = 180 px.
                params = new RelativeLayout.LayoutParams(width_, (width_ * 90) / 728);
            }

            // The banner is attached over the activity's content at once but hidden. Only
            // showFullScreenAd(AD_SYSTEM_AD_ITEM_3) makes it visible.
            activity_.addContentView(moPubView, params);
			moPubView.setVisibility(View.GONE);
		}
    }
    
    /**
     * Destroys each existing ad object, nulls its field and clears its flags, so later load and
     * show calls do nothing until init runs again. Null fields are skipped, so a second shutdown
     * is harmless.
     */
    public void shutdown()
    {
    	if(mopubInterstitial_ != null)
        {
            mopubInterstitial_.destroy();
            mopubInterstitial_ = null;
            
            mopubInterstitialIsLoaded_ = false;
            mopubInterstitialIsLoading_ = false;
        }


        if(mopubInterstitial2_ != null)
        {
            mopubInterstitial2_.destroy();
            mopubInterstitial2_ = null;

            mopubInterstitialIsLoaded2_ = false;
            mopubInterstitialIsLoading2_ = false;
        }

        if(moPubView != null)
		{
            moPubView.destroy();
            moPubView = null;

            mopubBannerIsLoaded_ = false;
            mopubBannerIsLoading_ = false;
		}
    }
    
    /**
     * Reports only the first interstitial, and returns false before init or after shutdown.
     */
    public boolean isReady() {
        return mopubInterstitial_ != null?mopubInterstitial_.isReady():false;
    }

    /**
     * Raises the matching loading flag, then asks MoPub to fetch. Completion arrives through
     * onInterstitialLoaded/Failed or onBannerLoaded/Failed. A null object or an unknown type is
     * ignored.
     */
    void loadFullScreenAd(int _adType)
    {
        switch (_adType)
        {
            case AD_SYSTEM_AD_ITEM_1:
            {
                if(mopubInterstitial_ != null)
                {
                    mopubInterstitialIsLoading_ = true;
                    mopubInterstitial_.load();
                }
            }
            break;

            case AD_SYSTEM_AD_ITEM_2:
            {
                if(mopubInterstitial2_ != null)
                {
                    mopubInterstitialIsLoading2_ = true;
                    mopubInterstitial2_.load();
                }
            }
            break;
            case AD_SYSTEM_AD_ITEM_3:
            {
                if(moPubView != null)
                {
                    mopubBannerIsLoading_ = true;
                    moPubView.loadAd();
                }
            }
                break;
        }
    }

    /**
     * For an interstitial that is not ready, a show request starts a load instead of showing, so
     * the caller must ask to show again after the load completes; a ready ad is shown at once. For
     * the banner, show only makes the view visible and does not load an ad.
     */
    void showFullScreenAd(int _adType) {
        switch (_adType)
        {
            case AD_SYSTEM_AD_ITEM_1:
            {
                if(mopubInterstitial_ != null)
                {
                    if(!mopubInterstitial_.isReady())
                    {
                        loadFullScreenAd(_adType);
                    }
                    else if (mopubInterstitial_.isReady())
                    {
                        mopubInterstitial_.show();
                    }
                    else if(!mopubInterstitialIsLoading_)
                    {
                        loadFullScreenAd(_adType);
                    }
                }
            }
            break;
            case AD_SYSTEM_AD_ITEM_2:
            {
                if(mopubInterstitial2_ != null)
                {
                    if(!mopubInterstitial2_.isReady())
                    {
                        loadFullScreenAd(_adType);
                    }
                    else if (mopubInterstitial2_.isReady())
                    {
                        mopubInterstitial2_.show();
                    }
                    else if(!mopubInterstitialIsLoading2_)
                    {
                        loadFullScreenAd(_adType);
                    }
                }
            }
            break;
            case AD_SYSTEM_AD_ITEM_3:
            {
                if(moPubView != null)
                {
                    moPubView.setVisibility(View.VISIBLE);
                }
            }
                break;
        }
    }

    /**
     * Goes through handler3 so the visibility change runs on that handler's thread. Only the
     * banner is hidden; the interstitials are untouched.
     */
    void hideFullScreenAd()
    {
        Message msg = handler3.obtainMessage();
        msg.arg1 = HANDLER_HIDE_AD;
        handler3.sendMessage(msg);
    }
    
    
    
    /**
     * width_ is written before the message is queued, so init, which runs later from the queue,
     * reads this width.
     */
    void androidAdSystemInit(int _adSystemId, int width) {
    	    width_ = width;
            Message msg = handler.obtainMessage();
            msg.arg1 = HANDLER_INIT_AD;
            handler.sendMessage(msg);
    }
    void androidAdSystemShutdown(int _adSystemId) {
            Message msg = handler.obtainMessage();
            msg.arg1 = HANDLER_SHUTDOWN_AD;
            handler.sendMessage(msg);
    }

    /**
     * Picks the Handler from the ad type, so each slot's request is queued on its own Handler.
     * Unknown types post nothing.
     */
    void androidAdSystemLoadFullScreenAd(int _adSystemId, int _adType) {
        switch(_adType)
        {
            case AD_SYSTEM_AD_ITEM_1:
            {
                Message msg = handler.obtainMessage();
                msg.arg1 = HANDLER_LOAD_FULL_SCREEN_AD;
                handler.sendMessage(msg);
            }
            break;

            case AD_SYSTEM_AD_ITEM_2:
            {
                Message msg = handler2.obtainMessage();
                msg.arg1 = HANDLER_LOAD_FULL_SCREEN_AD;
                handler2.sendMessage(msg);
            }
            break;
            case AD_SYSTEM_AD_ITEM_3:
            {
                Message msg = handler3.obtainMessage();
                msg.arg1 = HANDLER_LOAD_FULL_SCREEN_AD;
                handler3.sendMessage(msg);
            }
                break;
        }
    }
    
    /**
     * Uses the same routing as androidAdSystemLoadFullScreenAd. The handler then calls
     * showFullScreenAd, which may turn the request into a load.
     */
    void androidAdSystemShowFullScreenAd(int _adSystemId, int _adType) {
        switch(_adType)
        {
            case AD_SYSTEM_AD_ITEM_1:
            {
                Message msg = handler.obtainMessage();
                msg.arg1 = HANDLER_SHOW_FULL_SCREEN_AD;
                handler.sendMessage(msg);
            }
            break;

            case AD_SYSTEM_AD_ITEM_2:
            {
                Message msg = handler2.obtainMessage();
                msg.arg1 = HANDLER_SHOW_FULL_SCREEN_AD;
                handler2.sendMessage(msg);
            }
            break;

            case AD_SYSTEM_AD_ITEM_3:
            {
                Message msg = handler3.obtainMessage();
                msg.arg1 = HANDLER_SHOW_FULL_SCREEN_AD;
                handler3.sendMessage(msg);
            }
                break;
        }
    }

    void androidAdSystemHideFullScreenAd(int _adSystemId)
    {
        hideFullScreenAd();
    }
    
    //mopub stuff
    @Override
    public void onInterstitialLoaded(MoPubInterstitial interstitial) {
        // Both interstitials share these listener methods, so the instance is matched by reference
        // against each field. A callback from an object held in neither field changes nothing.
        if (interstitial == mopubInterstitial_) {
            mopubInterstitialIsLoaded_ = true;
            mopubInterstitialIsLoading_ = false;
        }
        else if (interstitial == mopubInterstitial2_){
            mopubInterstitialIsLoaded2_ = true;
            mopubInterstitialIsLoading2_ = false;
        }
    }
    
    @Override
    public void onInterstitialFailed(MoPubInterstitial interstitial,
            MoPubErrorCode errorCode) {
        if (interstitial == mopubInterstitial_) {
            mopubInterstitialIsLoading_ = false;
        }
        else if (interstitial == mopubInterstitial2_)
        {
            mopubInterstitialIsLoading2_ = false;
        }
    }
    
    @Override
    public void onInterstitialShown(MoPubInterstitial interstitial) {
        if (interstitial == mopubInterstitial_) {
        }
    }
    
    @Override
    public void onInterstitialDismissed(MoPubInterstitial interstitial) {
        // After a dismissal the flags are reset and a fresh load starts at once. The slot
        // therefore fetches its next ad without waiting for a show request.
        if (interstitial == mopubInterstitial_) {
            mopubInterstitialIsLoaded_ = false;
            mopubInterstitialIsLoading_ = false;
            loadFullScreenAd(AD_SYSTEM_AD_ITEM_1);
        }
        else if (interstitial == mopubInterstitial2_)
        {
            mopubInterstitialIsLoaded2_ = false;
            mopubInterstitialIsLoading2_ = false;
            loadFullScreenAd(AD_SYSTEM_AD_ITEM_2);
        }
    }

    @Override
    public void onBannerLoaded(MoPubView banner) {
            // Only one banner exists, so the banner argument is not compared.
            mopubBannerIsLoaded_ = true;
            mopubBannerIsLoading_ = false;
    }

    @Override
    public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
            mopubBannerIsLoading_ = false;
    }

    @Override
    public void onBannerClicked(MoPubView banner) {
    }

    @Override
    public void onBannerExpanded(MoPubView banner) {
    }

    @Override
    public void onBannerCollapsed(MoPubView banner) {
    }

}
