/*
 * Hosts an OpenGL surface for a native game engine and serves as its bridge to the platform. The
 * constructor fixes the render size, sets up audio and the native view, then starts a renderer
 * that draws continuously. Touch and key events are scaled or remapped and handed to synchronized
 * native methods. Network requests from native code are stored in shared fields and posted to a
 * Handler, which starts an AsyncTask; the task's result comes back as data, binary data or an
 * error, followed by nativeReceiveServerConnectionFinish. Most other methods forward to the
 * activity, and the Tapjoy callbacks manage a flag that allows one points request at a time.
 */
package com.fenvono.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyNotifier;
import com.tapjoy.TapjoySpendPointsNotifier;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.net.ssl.HttpsURLConnection;

/**
 * Receives Tapjoy point callbacks itself: androidGetTapjoyPoints passes this object as the
 * notifier, so getUpdatePoints and the spend responses below run here.
 */
public class MassGLSurfaceView extends GLSurfaceView implements TapjoyNotifier, TapjoySpendPointsNotifier 
{
	/**
	 * Codes for the screen's aspect class, returned by androidGetDeviceProportion; the constructor
	 * sets the 3:2 code and nothing in this class assigns another.
	 */
	public static final int SCREEN_PROPORTION_3_2  = 0;
	public static final int SCREEN_PROPORTION_16_9 = 10;
	public static final int SCREEN_PROPORTION_4_3  = 20;
	
	/**
	 * Candidate values for gameScreenScale_; only the SD value is assigned in this class.
	 */
	public static final float SCREEN_SCALE_SD = 1.0f; 
	public static final float SCREEN_SCALE_HD = 2.0f; 
	
    /**
     * Null after onDestroy; onPause then skips its work, and onResume builds a new renderer
     * instead of resuming the old one.
     */
    MassRenderer mRenderer;
    
    /**
     * False between onPause and the onResume of an existing renderer; the constructor starts it
     * true.
     */
    public boolean isRendererActive_;
              
    /**
     * Display size in pixels, taken from the default display's metrics by setViewScale.
     */
    protected float screenWidth_;
    protected float screenHeight_;
    /**
     * Multipliers from display pixels to render-surface pixels, applied by setTouch to every touch
     * coordinate before it reaches native code.
     */
    protected float screenScaleX_;
    protected float screenScaleY_;
    
    public float gameScreenScale_   = SCREEN_SCALE_SD;
    public int   gameDeviceProportion_ = SCREEN_PROPORTION_3_2;
    public float gameDeviceScale_   = 1.0f;
    
    /**
     * One request slot shared by the request methods, the handler and the tasks: the request
     * methods write these fields, the handler reads them when it starts a task, and the task's
     * callbacks report under serverConnectionId_. A second request made before the handler runs
     * replaces the first one's values, so each message starts whatever request the fields hold
     * when it is handled.
     */
    protected int serverConnectionId_ = -1;
    /**
     * Written on the background thread in doInBackground and read in onPostExecute to choose
     * between text and binary delivery.
     */
    protected String connectionMimeType_ = null;
    /**
     * Holds the array reference passed to androidServerHttpsConnectionWithData;
     * ServerHttpsConnectionTaskWithData writes it as the file part.
     */
    protected byte[] connectionData_ = null;
    protected int connectionDataSize_ = 0;
    protected String connectionType_ = null;
    protected String postAddressWww_ = null;
    protected String postMessage_ = null;
    protected String dataName_ = null;

    /**
     * Request kinds are carried in Message.arg1, not Message.what, and dispatched by handler.
     */
    public static final int HANDLER_SERVER_HTTPS_CONNECTION = 100;
    public static final int HANDLER_SERVER_HTTPS_CONNECTION_WITH_DATA = 110;
    public static final int HANDLER_SERVER_DOWNLOAD_DATA = 120;
		    
    /**
     * Must be set before setViewScale runs, since that reads the activity's window manager, SD
     * flag and renderS.
     */
    public MassAndroidActivity activity_;

    
	// TouchesStates
	enum AndroidTouchState
	{
		/**
		 * NONE marks an idle slot; setTouch puts a slot back to NONE after UP or CANCEL.
		 */
		NONE,
		DOWN,
		MOVE,
		UP,
		CANCEL
	}

	/**
	 * Last reported state of one pointer slot, indexed by pointer id; x_ and y_ hold coordinates
	 * already scaled to the render surface.
	 */
	public class AndroidTouch
	{
		/**
		 * Set to the current time in milliseconds whenever setTouch begins a touch in this slot.
		 */
		public long time_ = 0;
		
		public int id_ = -1;
		public float x_ = -1.0f;
		public float y_ = -1.0f;

		public AndroidTouchState state_ = AndroidTouchState.NONE;
		/**
		 * Cleared for every slot at the start of onTouchEvent and set by setTouch for each slot an
		 * event reaches.
		 */
		public boolean active_ = false;
	}

	/**
	 * Pointer ids at or above this value, or below zero, are ignored by setTouch.
	 */
	public static final int ANDROID_TOUCH_SIZE_MAX = 16;
	
	AndroidTouch[] androidTouch_;

	/**
	 * isKeyPressed is indexed by key code; codes outside 0 to 199 are neither tracked nor
	 * forwarded.
	 */
	public static final int KEY_CODE_MAX = 200;
	public boolean [] isKeyPressed;

	/**
	 * True while a Tapjoy points request, or the spend that follows it, is pending, so
	 * androidGetTapjoyPoints starts at most one at a time; each callback path that ends the
	 * exchange clears it.
	 */
	boolean tapjoyPointsActivated_;

    /**
     * Null after onDestroy; onResume creates a new one only on its renderer-rebuild path.
     */
    public MassAudio massAudio_;

	public float androidGetScreenScale()
    {
    	return gameScreenScale_;
    }
	
	public int androidGetDeviceProportion()
    {
    	return gameDeviceProportion_;
    }

	public float androidGetDeviceScale()
    {
    	return gameDeviceScale_;
    }
	
    public void setViewSize(float l, float h)
    {
    	
    }
    
	/**
	 * Fixes the GL surface at 1136x640, or at 852x480 with renderS 0.75 when isSdDevice_ is set,
	 * swapping width and height on a portrait display, and stores the display-to-surface factors.
	 * On a 1920x1080 landscape display the scales are 1136/1920 ≈ 0.592 and 640/1080 ≈ 0.593; on
	 * 1080x1920 portrait they are 640/1080 and 1136/1920. A square display takes the portrait
	 * branch.
	 */
	public void setViewScale()
    {
    	DisplayMetrics dm = new DisplayMetrics();
        activity_.getWindowManager().getDefaultDisplay().getMetrics(dm);

        screenWidth_  = dm.widthPixels;
        screenHeight_ = dm.heightPixels;

        int HD_X = 1136;
        int HD_Y =  640;
        
        int scrX = HD_X;
        int scrY = HD_Y;
        
        // Reset on every call, so only the SD branch leaves 0.75.
        activity_.renderS = 1.0f;
        
        if(activity_.isSdDevice_ == true)
        {
        	scrX = 852;
        	scrY = 480;
        	activity_.renderS = 0.75f;
        }
        
        if(screenHeight_ < screenWidth_)
        {
	        // scrX is an int and screenWidth_ a float, so this is float division, not integer
	        // truncation.
	        screenScaleX_ = scrX/screenWidth_;
	        screenScaleY_ = scrY/screenHeight_;
	
            // With a fixed surface size the system scales the surface to the view, so GL draws at
            // this size whatever the display resolution.
            getHolder().setFixedSize(scrX, scrY);
   
        }
        else
        {
	        screenScaleX_ = scrY/screenWidth_;
	        screenScaleY_ = scrX/screenHeight_;
        
            getHolder().setFixedSize(scrY, scrX);
        }
    }
	
	/**
	 * Order matters: key and touch tables first, then setViewScale, which needs activity_, then
	 * audio, the native view and the optional EGL config, and last the renderer, whose setRenderer
	 * call starts the GL thread.
	 */
	public MassGLSurfaceView(Context context, MassAndroidActivity activity)
	{
		super(context);
	 
		gameScreenScale_   = SCREEN_SCALE_SD;
		gameDeviceProportion_ = SCREEN_PROPORTION_3_2;
		gameDeviceScale_ = 1.0f;
		
		isKeyPressed = new boolean[KEY_CODE_MAX];
		
		for(int i = 0; i < KEY_CODE_MAX; i++)
			isKeyPressed[i] = false;
        
        activity_ = activity;
        // Lets the view keep focus in touch mode so it still receives onKeyDown and onKeyUp, which
        // only act when this flag is set.
        if(activity_.isXperiaPlay_ == true)
        	setFocusableInTouchMode(true);
        
    	androidTouch_ = new AndroidTouch[ANDROID_TOUCH_SIZE_MAX];
    	for(int i = 0; i < ANDROID_TOUCH_SIZE_MAX; i++)
    		androidTouch_[i] = new AndroidTouch();

        isRendererActive_ = true;
        
        setViewScale();
        
        tapjoyPointsActivated_ = false;

        massAudio_ = new MassAudio(activity_);
		massAudio_.initSounds(context, 10);
		
        // Runs before setRenderer, so the native view exists before the GL thread first calls the
        // renderer.
        nativeCreateView();

        // For models whose name starts with these prefixes, asks for 8-bit RGBA with a 16-bit
        // depth buffer and no stencil; other models keep GLSurfaceView's default choice.
        // GLSurfaceView requires this call to come before setRenderer.
        if(Build.MODEL.startsWith("GT-I9100")==true ||
           Build.MODEL.startsWith("GT-I9300")==true ||
           Build.MODEL.startsWith("GT-S5830")==true ||
           Build.MODEL.startsWith("KFTT")==true)
        	setEGLConfigChooser(8, 8, 8, 8, 16, 0);

        // Set the Renderer for drawing on the GLSurfaceView
        mRenderer = new MassRenderer(activity_, this);
        setRenderer(mRenderer);
        
    	// Continuous mode makes the GL thread draw frame after frame without needing
    	// requestRender.
    	startRendererConstant();
	}
	
	public void startRendererConstant()
	{
		setRenderMode(RENDERMODE_CONTINUOUSLY);
	}

	public void androidCheckResourceFile(String fileName_)
	{
		activity_.androidCheckResourceFile(fileName_);	
	}

	public boolean androidIsOnline()
	{
		return activity_.androidIsOnline();
	}

	public boolean androidCheckResource(String fileName_)
	{
		return activity_.androidCheckResource(fileName_);	
	}

	public void androidChangeOrientation(int orient)
	{
		activity_.androidChangeOrientation(orient);
	}
	
	public void androidShowInterstitialAd(String _adId)
	{
		activity_.androidShowInterstitialAd(_adId);
	}
	
	/**
	 * Answers true without asking the activity.
	 */
	public boolean androidCanMakePayments()
	{
		return true;
	}

	public boolean androidInitAirpush()
	{
		return activity_.androidInitAirpush();
	}

	public void androidPurchaseProduct(String product_id_)
	{
		activity_.androidPurchaseProduct(product_id_);
	}
	
	public void androidShowLoadingIndicator()
	{
		activity_.androidShowLoadingIndicator();
	}

	public void androidHideLoadingIndicator()
	{
		activity_.androidHideLoadingIndicator();
	}

	public void androidShowTapjoyFeaturedApp()
	{
		activity_.androidShowTapjoyFeaturedApp();	
	}
	
	public void showChartboostMG()
	{
		activity_.showChartboostMG();	
	}

	/**
	 * Goes to the Tapjoy singleton directly rather than through the activity.
	 */
	public void androidShowTapjoyOfferWall()
	{
		TapjoyConnect.getTapjoyConnectInstance().showOffers();				
	}

	/**
	 * A second call while a request or its spend is pending does nothing; the flag is cleared by
	 * getUpdatePointsFailed, either spend callback, or getUpdatePoints when it spends nothing.
	 */
	public void androidGetTapjoyPoints()
	{
		if(tapjoyPointsActivated_ == false)
		{
			tapjoyPointsActivated_ = true;
			TapjoyConnect.getTapjoyConnectInstance().getTapPoints(this);
		}
	}


	public void androidGooglePlay()
	{
		activity_.androidGooglePlay();
	}

	public void androidGooglePlayShowLead()
	{
		activity_.androidGooglePlayShowLead();
	}

	public void androidGooglePlayShowAchiev()
	{
		activity_.androidGooglePlayShowAchiev();
	}

	public void androidGooglePlayLeaderboard(String id_, int score_)
	{
		activity_.androidGooglePlayLeaderboard(id_, score_);
	}

	public void androidGooglePlayAchievement(String id_, int step_)
	{
		activity_.androidGooglePlayAchievement(id_, step_);
	}	

	public void androidOpenUrl(String url)
	{
		activity_.androidOpenUrl(url);
	}
	
	public void androidStartPopUp(
			int _id, 
			String popUpTitle, 
			String popUpMessage, 
			boolean isCancel,
			String cancelText,
			boolean isOk,
			String okText,
			boolean isOkSecond,
			String okSecondText)
	{
		activity_.androidStartPopUp(_id, popUpTitle, popUpMessage, isCancel, cancelText, isOk, okText, isOkSecond, okSecondText);
	}
	
	
    /**
     * Stores the request in the shared fields and posts HANDLER_SERVER_HTTPS_CONNECTION, so the
     * task is created and executed on the handler's thread, not the caller's. An empty postMessage
     * sends no body; a non-empty one is sent form-urlencoded.
     */
    public void androidServerHttpsConnection(
    	int _id,
    	String connectionType, 
    	String postAddressWww, 
    	String postMessage)
	{
    	Log.e("MassAndroid", "androidServerHttpsConnection");
    	Log.e("MassAndroid", "connectionType: " + connectionType);
    	Log.e("MassAndroid", "postAddressWww: " + postAddressWww);
    	Log.e("MassAndroid", "postMessage: " + postMessage);

        serverConnectionId_ = _id;
        connectionType_ = connectionType;
        postAddressWww_ = postAddressWww;
    	postMessage_ = postMessage;
        
        Message msg = handler.obtainMessage();
        msg.arg1 = HANDLER_SERVER_HTTPS_CONNECTION;
        handler.sendMessage(msg);        
	}

    /**
     * Same hand-off as androidServerHttpsConnection, but for a multipart upload: postMessage
     * becomes form fields, and when dataName is non-empty the whole data array is written as a
     * file part named dataName.
     */
    public void androidServerHttpsConnectionWithData(
        	int _id,
        	String connectionType, 
        	String postAddressWww, 
        	String postMessage,
        	String dataName,
        	byte[] data,
        	int size)
    	{
        	Log.e("MassAndroid", "androidServerHttpsConnection");
        	Log.e("MassAndroid", "connectionType: " + connectionType);
        	Log.e("MassAndroid", "postAddressWww: " + postAddressWww);
        	Log.e("MassAndroid", "postMessage: " + postMessage);

            serverConnectionId_ = _id;
            connectionType_ = connectionType;
            postAddressWww_ = postAddressWww;
        	postMessage_ = postMessage;
            dataName_ = dataName;
            connectionData_ = data;
            connectionDataSize_ = 0;

            Message msg = handler.obtainMessage();
            msg.arg1 = HANDLER_SERVER_HTTPS_CONNECTION_WITH_DATA;
            handler.sendMessage(msg);        
    	}
    
    /**
     * Built while the view is constructed, so with no Looper argument it handles messages on the
     * constructing thread's Looper and every AsyncTask is executed there. A task that cannot be
     * built or started still produces a callback to native code: connection finish for requests,
     * -1 for downloads.
     */
    protected final Handler handler = new Handler() 
	{	        
        @Override
        public void handleMessage(Message msg) 
        {
            int what = msg.arg1;
            if (what == HANDLER_SERVER_HTTPS_CONNECTION)
            {
		    	try
				{
					if(postAddressWww_.startsWith("https") == true)
					{
				        ServerHttpsConnectionTask task = new ServerHttpsConnectionTask();
				        task.execute(new String[] { connectionType_, postAddressWww_, postMessage_ });
					}
					else
					{
				        ServerHttpConnectionTask task = new ServerHttpConnectionTask();
				        task.execute(new String[] { connectionType_, postAddressWww_, postMessage_ });
					}
				}
		    	catch(Exception ex)
		    	{
		    		nativeReceiveServerConnectionFinish(serverConnectionId_);
		    	}
            }
            else if(what == HANDLER_SERVER_HTTPS_CONNECTION_WITH_DATA)
            {
		    	try
				{
			        // Multipart uploads always go through the HTTPS task, whatever the address
			        // scheme.
			        ServerHttpsConnectionTaskWithData task = new ServerHttpsConnectionTaskWithData();
			        task.execute(new String[] { connectionType_, postAddressWww_, postMessage_, dataName_ });
				}
		    	catch(Exception ex)
		    	{
		    		nativeReceiveServerConnectionFinish(serverConnectionId_);
		    	}
            }
            else if(what == HANDLER_SERVER_DOWNLOAD_DATA)
            {
		        try
		        {
		        	// The bundle keys must match those written in androidStartFileDownload.
		        	Bundle _fileDownloadBundle = msg.getData();
			        MassDownloader task = new MassDownloader(MassGLSurfaceView.this);                
			        task.execute(new String[] { _fileDownloadBundle.getString("_fileWWW"), _fileDownloadBundle.getString("_fileName")});
		        }
		        catch(Exception ex)
		        {
		        	nativeReceiveFileDownloadState(-1);
		        }
            }
        }        
    };
    
	
	/**
	 * Shares onPostExecute with the HTTPS task. It differs only in using a plain HttpURLConnection.
	 */
	private class ServerHttpConnectionTask extends ServerHttpsConnectionTask
	{
		/**
		 * strings holds method, address and body, in that order, as the handler builds them. Any
		 * failure, including a reply other than 200, is caught and turns into a null result, which
		 * onPostExecute reports as error -10.
		 */
		@Override
		protected InputStream doInBackground(String... strings) 
		{
			InputStream _inputStream = null;
			try 
			{
				// A system property, so it affects every later connection in the process, not just
				// this one.
				System.setProperty("http.keepAlive", "false");
				
				URL url = new URL(strings[1]);
				HttpURLConnection conn = (HttpURLConnection)url.openConnection();	
																			
                conn.setRequestProperty("connection", "close");
                                        
		        conn.setReadTimeout(10000 /* milliseconds */);
		        conn.setConnectTimeout(15000 /* milliseconds */);
				conn.setRequestMethod(strings[0]);
		        conn.setDoInput(true);
		        // Content-Length counts UTF-8 bytes, not characters: "a=é" has 3 characters but
		        // sends 4 bytes. Opening the output stream already connects, so the later
		        // connect() adds nothing.
		        if(strings[2].length()>0)
		        {
		        	conn.setDoOutput(true);
			        conn.setRequestProperty("Content-Transfer-Encoding", "8bit" );
			        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded" );
			        conn.setRequestProperty("Content-Length", "" + strings[2].getBytes("UTF8").length);        	
			        conn.getOutputStream().write(strings[2].getBytes("UTF8"));	        	
		        }
		        else
		        {
		        	conn.setDoOutput(false);
		        }
		        
		        // Starts the query
		        conn.connect();  
		        
		        // Only 200 counts as success; 201, 204 or any other code is logged and thrown as a
		        // failure.
		        int response = conn.getResponseCode();	
		        if(response != HttpURLConnection.HTTP_OK)
		        {
		        	Log.e("ServerHttpConnectionTask", "response code " + response);
		        	// If there is no error body, or reading it throws, the exception is caught
		        	// below with the same null result.
		        	InputStream errorData = conn.getErrorStream();
		        	String resultString = fromStream(errorData);
		        	Log.e("ServerHttpConnectionTask", resultString);
		        	
		        	throw new Exception("Failed to connect");
		        }

		        // .yaml files are treated as text
		        if(strings[1].endsWith(".yaml") == true)
		        	connectionMimeType_ = "text/yaml";
		        else
			        connectionMimeType_ = conn.getContentType(); 
				// The .yaml test above checks the end of the whole address, so "list.yaml?v=2"
				// keeps the server's Content-Type. The body is buffered here in full, so the
				// returned stream no longer depends on the connection.
				_inputStream = new ByteArrayInputStream(readFully(conn.getInputStream()));    			
			}
			catch (Exception ex) 
			{
	        	Log.e("ServerHttpConnectionTask", " doInBackground: " + ex.toString());
			}
			
			return _inputStream;				
		}    	
	}
		
	/**
	 * Base request task: doInBackground runs on a worker thread and returns the body as an
	 * in-memory stream or null, and onPostExecute runs on the main thread and delivers it to
	 * native code. The two subclasses replace only doInBackground.
	 */
	private class ServerHttpsConnectionTask extends AsyncTask<String, Void, InputStream> 
	{
		@Override
		protected InputStream doInBackground(String... strings) 
		{
			InputStream _inputStream = null;
			try 
			{
				System.setProperty("http.keepAlive", "false");
				
				URL url = new URL(strings[1]);
				HttpsURLConnection conn = (HttpsURLConnection)url.openConnection();	
																			
                conn.setRequestProperty("connection", "close");
                                        
		        conn.setReadTimeout(10000 /* milliseconds */);
		        conn.setConnectTimeout(15000 /* milliseconds */);
				conn.setRequestMethod(strings[0]);
		        conn.setDoInput(true);
		        // Output must be enabled before getOutputStream is called, and only when there is
		        // a body to send.
		        conn.setDoOutput(strings[2].length()>0);

		        
		        if(strings[2].length()>0)
		        {
			        conn.setRequestProperty("Content-Transfer-Encoding", "8bit" );
			        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded" );
			        conn.setRequestProperty("Content-Length", "" + strings[2].getBytes("UTF8").length);        	
			        conn.getOutputStream().write(strings[2].getBytes("UTF8"));	        	
		        }
		        
		        // Starts the query
		        conn.connect();  
		        
		        int response = conn.getResponseCode();	
		        if(response != HttpURLConnection.HTTP_OK)
		        {
		        	Log.e("ServerHttpsConnectionTask", "response code " + response);
		        	InputStream errorData = conn.getErrorStream();
		        	String resultString = fromStream(errorData);
		        	Log.e("ServerHttpsConnectionTask", resultString);
		        	
		        	throw new Exception("Failed to connect");
		        }

		        // .yaml files are treated as text
		        if(strings[1].endsWith(".yaml") == true)
		        	connectionMimeType_ = "text/yaml";
		        else
			        connectionMimeType_ = conn.getContentType(); 
				_inputStream = new ByteArrayInputStream(readFully(conn.getInputStream()));    			
			}
			catch (Exception ex) 
			{
	        	Log.e("ServerHttpsConnectionTask", " doInBackground: " + ex.toString());
			}
			
			return _inputStream;				
		}
				
	    /**
	     * Each call ends with exactly one nativeReceiveServerConnectionFinish; a null stream adds
	     * error -10 before it. The id is read at delivery time, so it is whatever the shared field
	     * holds then, not necessarily the id current when the request began.
	     */
	    @Override
	    protected void onPostExecute(InputStream _inputStream) 
	    {
	    	if(_inputStream == null)
	    	{
	    		Log.e("ServerHttpsConnectionTask", "_inputStream is null");
	    		
	    		nativeReceiveServerError(serverConnectionId_, -10, "NO NETWORK CONNECTION");
	    		nativeReceiveServerConnectionFinish(serverConnectionId_);	    		
	    		return;
	    	}

	    	Log.e("ServerHttpsConnectionTask", "connectionMimeType_: " + connectionMimeType_);
	    	
	    	byte[] resultBytes = null;
	    	try
	    	{
	    		// A failed read leaves resultBytes null, so no data callback is sent, but the
	    		// finish callback still is.
	    		resultBytes = readFully(_inputStream);
	    	}
	    	catch(Exception ex) { }
	    	
	    	// The body was already read in doInBackground, so this reads memory; a failed read there
	    	// ended as the null result above.
	    	if(resultBytes != null)
	    	{
		    	// Matched by substring, so "text/html; charset=UTF-8" counts as text, while
		    	// "application/json", images and a null type go to the binary callback along with
		    	// the byte count.
		    	if(connectionMimeType_ != null &&
		    	   (connectionMimeType_.contains("text/yaml") == true ||
		    	    connectionMimeType_.contains("text/plain") == true ||
		    	    connectionMimeType_.contains("text/html") == true))
		    	{
		    		// Decoded with the platform default charset, which is UTF-8 on Android.
		    		String resultString = new String(resultBytes);
		    		Log.e("ServerHttpsConnectionTask", resultString);
		    		nativeReceiveServerData(serverConnectionId_, resultString);
		    	}
		    	else
		    	{
		    		nativeReceiveServerBinaryData(serverConnectionId_, resultBytes, resultBytes.length);
		    	}
	    	}

	    	nativeReceiveServerConnectionFinish(serverConnectionId_);	    	
	    }
	}

	/**
	 * Multipart upload: strings holds method, address, form fields as "k=v&k2=v2", and the file
	 * part's name, while the file bytes come from connectionData_. Replies are handled as in the
	 * base task, except that the error body is not logged.
	 */
	private class ServerHttpsConnectionTaskWithData extends ServerHttpsConnectionTask
	{
		@Override
		protected InputStream doInBackground(String... strings) 
		{
			InputStream _inputStream = null;
			try 
			{
				System.setProperty("http.keepAlive", "false");
				
				URL url = new URL(strings[1]);
				HttpsURLConnection conn = (HttpsURLConnection)url.openConnection();	
																			
                conn.setRequestProperty("connection", "close");
                                        
		        conn.setReadTimeout(10000 /* milliseconds */);
		        conn.setConnectTimeout(15000 /* milliseconds */);
				conn.setRequestMethod(strings[0]);
		        conn.setDoInput(true);
		        conn.setDoOutput(true);

	            // Fixed boundary, so a field value or file containing the boundary line would be
	            // split at that point.
	            String stringBoundary =  "0194784892923"; 

	            byte[] nextLineData = "\r\n".getBytes( "UTF8" );
	            
	            byte[] boundaryData = ("--" + stringBoundary).getBytes( "UTF8" );

	            // Written after the last boundary to form the closing delimiter.
	            byte[] boundaryEndData = "--".getBytes( "UTF8" );
	            
	            String contentType = "multipart/form-data; boundary=" + stringBoundary; 
	            conn.setRequestProperty("Content-Type",contentType);
	            
                // Neither a fixed length nor chunked mode is set, so the connection buffers the
                // whole body before sending it.
                OutputStream outputStream = conn.getOutputStream();
	            
	            //parts
	            outputStream.write(nextLineData);
	            outputStream.write(boundaryData);
	            outputStream.write(nextLineData);

	    		if(strings[2].length()>0)
    			{
					// Splits on & and then =, with no URL-decoding: "a=1&b=x%20y" gives b the
					// literal "x%20y". A pair with no "=" throws here and the request ends as a
					// null result, and "a=b=c" keeps only "b".
					String[] paramsArray = strings[2].split("&");
					
					// A HashMap, so fields go out in hash order rather than input order, and a
					// repeated key keeps its last value.
					Map<String, String> paramsDict = new HashMap<String, String>();
					
					for(String pair : paramsArray)
					{
						String[] keyAndValue = pair.split("=");
						paramsDict.put(keyAndValue[0], keyAndValue[1]);
					}
					
					for(String key : paramsDict.keySet())
					{
						String value = paramsDict.get(key);
			    		
    	            	Log.e("ServerHttpsConnectionTask",  "key: " + key + " value: " + value);
		    		
		            	// Each field part is a disposition header, a blank line, the value, CRLF,
		            	// then the boundary line that opens the next part.
		            	outputStream.write( ("Content-Disposition: form-data; name=\"" + key + "\"").getBytes( "UTF8" ) );
		            	outputStream.write(nextLineData);
		            	outputStream.write(nextLineData);	        	
		            	outputStream.write(value.getBytes( "UTF8" ));
		            	outputStream.write(nextLineData);
		            	
		            	outputStream.write( boundaryData );
		            	outputStream.write(nextLineData);
					}	    		
    			}
    		
		        // The file part uses dataName as both its field name and its file name.
		        if(strings[3].length()>0)
    			{
            		outputStream.write( ("Content-Disposition: form-data; name=\"" + strings[3] + "\"; filename=\"" + strings[3] + "\"").getBytes( "UTF8" ) );
            		outputStream.write(nextLineData);
    	            outputStream.write(("Content-Type: application/octet-stream").getBytes( "UTF8" ));
    	            outputStream.write(nextLineData);
    	            outputStream.write(("Content-Transfer-Encoding: binary").getBytes( "UTF8" ));
    	            outputStream.write(nextLineData);
    	            outputStream.write(nextLineData);
    		    
        	        outputStream.write(connectionData_);
    			}
		        
    			// Closes the body with CRLF, the boundary, and then "--".
    			if(strings[3].length()>0)
    			{
    	            outputStream.write(nextLineData);
                	outputStream.write( boundaryData );
                	outputStream.write( boundaryEndData );    			
    			}
		        
		        // Starts the query
		        conn.connect();  
		        
		        // Unlike the other tasks, a reply other than 200 is thrown without logging its
		        // error body.
		        int response = conn.getResponseCode();	
		        if(response != HttpURLConnection.HTTP_OK)
		        	throw new Exception("Failed to connect");

		        // .yaml files are treated as text
		        if(strings[1].endsWith(".yaml") == true)
		        	connectionMimeType_ = "text/yaml";
		        else
			        connectionMimeType_ = conn.getContentType();

		        
				_inputStream = new ByteArrayInputStream(readFully(conn.getInputStream()));    			
			}
			catch (Exception ex) 
			{
				 Log.e("ServerHttpsConnectionTask", " doInBackground: " + ex.toString());
			}
			
			return _inputStream;				
		}    	
	}
	
	
	/**
	 * Reads text with the default charset and joins lines with no separator, so "a\nb" comes back
	 * as "ab", then closes the stream. Used only to log error bodies.
	 */
	public static String fromStream(InputStream in) throws IOException
	{
	    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
	    StringBuilder out = new StringBuilder();
	    String line = null;
	    while ((line = reader.readLine()) != null) 
	    	out.append(line);
	    reader.close();
	    
	    return out.toString();
	}
	
	/**
	 * Buffers the whole stream in memory in 1 KB reads and closes it; the result can be empty but
	 * never null.
	 */
	private byte[] readFully(InputStream inputStream) throws IOException 
	{
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    byte[] buffer = new byte[1024];

	    int length = 0;

	    while ((length = inputStream.read(buffer)) != -1) 
	    {
	        baos.write(buffer, 0, length);
	    }
	    inputStream.close();

	    return baos.toByteArray();
	}
	
	
	/**
	 * Copies the first dataSize_ bytes, appends the two bytes of dataEndJPG, and decodes dataSize_
	 * + 2 bytes. Returns null when decoding fails, or when copying throws, for example if
	 * dataSize_ exceeds data.length.
	 */
	public Bitmap androidBitmapLoad(byte[] data, int dataSize_)
	{
		Bitmap bitmap = null;

		   try 
		   {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
					baos.write(data, 0, dataSize_);
					
					byte dataEndJPG[] = new byte[2];
					dataEndJPG[0] = (byte) 0xFF;
					dataEndJPG[1] = (byte) 0xD9;
					baos.write(dataEndJPG);
				
				bitmap = BitmapFactory.decodeByteArray(baos.toByteArray(), 0, dataSize_ + 2);
		   } 
		   catch (Exception ex) 
		   {
			   Log.e("MassAndroid", "androidBitmapLoadException: " + ex.toString());
		   }
		
		return bitmap;
	}
	
	public int androidBitmapGetWidth(Bitmap bmp)
	{
		return bmp.getWidth();
	}

	public int androidBitmapGetHeight(Bitmap bmp)
	{
		return bmp.getHeight();
	}
	
	/**
	 * Returns one packed ARGB int per pixel, row by row with stride w: a 4x3 bitmap gives 12 ints,
	 * and pixel (x, y) sits at index y*4 + x.
	 */
	public int[] androidBitmapGetPixels(Bitmap bmp)
	{
    	int w = bmp.getWidth();
    	int h = bmp.getHeight();

    	int nrOfPixels = w * h;
    	int pixels[] = new int[nrOfPixels];
    	bmp.getPixels(pixels, 0, w, 0, 0, w, h);
    	
		return pixels;
	}

	
	/**
	 * After recycle the bitmap's pixels are released, so the methods above must not be called on
	 * it again.
	 */
	public void androidBitmapClose(Bitmap bmp)
	{
		bmp.recycle();
	}

	/**
	 * Marks the edit unfinished before the keyboard shows; after the first show (showCounter_ >
	 * 0), the current text is saved as appStringPrevious_, which androidSoftwareKeyboardGetText
	 * returns until editing finishes.
	 */
	public void androidShowSoftwareKeyboard(int _limit, boolean _autocapitalization, boolean _autocorrection, boolean _noReturnOnEmpty, int _keyboard, int _returnKey, boolean _password)
	{
		Log.e("MassAndroid", "androidShowSoftwareKeyboard");
		
		activity_.editText_.isFinished_ = false;
		
		if(activity_.editText_.showCounter_ > 0)
			activity_.editText_.appStringPrevious_ = activity_.editText_.appString_;
		
		
		activity_.androidShowSoftwareKeyboard(_limit, _autocapitalization, _autocorrection, _noReturnOnEmpty, _keyboard, _returnKey, _password);	
	}
	
	
	public void androidHideSoftwareKeyboard()
	{
		Log.e("MassAndroid", "androidHideSoftwareKeyboard");
		
		activity_.androidHideSoftwareKeyboard();
	}
	
	public void androidSoftwareKeyboardSetBounds(float _originX, float _originY, float _sizeX, float _sizeY, float _scale)
	{
		activity_.androidSoftwareKeyboardSetBounds(_originX, _originY, _sizeX, _sizeY, _scale);
	}
	
	/**
	 * While editing is unfinished this returns the saved previous text, not the live one; once
	 * finished, it returns the final text. With no edit field the result is empty.
	 */
	public String androidSoftwareKeyboardGetText()
	{
		if(activity_.editText_ != null)
		{
			if(activity_.editText_.isFinished_ != true)
				return activity_.editText_.appStringPrevious_;
			
			return activity_.editText_.appString_;
		}
		
		return "";
	}
	
	public void androidSoftwareKeyboardSetText(String _text)
	{
		activity_.androidSoftwareKeyboardSetText(_text);		
	}
	
	/**
	 * With no edit field there is nothing to wait for, so this reports finished.
	 */
	public boolean androidSoftwareKeyboardIsFinished()
	{
		if(activity_.editText_ != null)
			return activity_.editText_.isFinished_;
		
		return true;
	}	
	
	public boolean androidIsAdReady()
	{
		return activity_.androidIsAdReady();
	}
	
	public boolean androidIsGoogleSignIn()
	{
		return activity_.androidIsGoogleSignIn();
	}
		
    public void androidFacebookInit()
    {
    	activity_.androidFacebookInit();
    }
    
    public void androidFacebookLogin()
    {
    	activity_.androidFacebookLogin();
    }
    
    public boolean androidFacebookIsLoggedIn()
    {
    	return activity_.androidFacebookIsLoggedIn();
    }
    
    public void androidFacebookGetProfile()
    {
    	activity_.androidFacebookGetProfileThread();
    }
    
    public void androidFacebookLogout()
    {
    	activity_.androidFacebookLogout();
    }
    
    public String androidFacebookGetAccessToken()
    {
    	return activity_.androidFacebookGetAccessToken();
    }
    
    public void androidFacebookPostMessageOnWall(String _messageTitle, String _description, String _message, String _iconUrl, String _linkUrl)
    {
    	activity_.androidFacebookPostMessageOnWall(_messageTitle, _description, _message, _iconUrl, _linkUrl);
    }


    /**
     * Tries three sources in order and moves on when one gives null or a rejected value:
     * Build.SERIAL unless it equals "unknown" in any letter case, then the ANDROID_ID setting
     * unless it equals the listed constant, then the telephony device id. Never returns null; when
     * no source gives a value, the result is an empty string.
     */
    public String getDeviceId()
    {
    	String _deviceId = null;
		try 
		{
	        _deviceId = android.os.Build.SERIAL;
		}
		catch (Exception ex) 
		{
		}

        if(_deviceId == null || _deviceId.equalsIgnoreCase("unknown") == true)
        {
        	_deviceId = Settings.Secure.getString(activity_.getContentResolver(),
                    Settings.Secure.ANDROID_ID);

        	if(_deviceId == null || _deviceId.equalsIgnoreCase("9774d56d682e549c") == true)
        	{
	    		TelephonyManager telephonyManager = (TelephonyManager)activity_.getSystemService(Context.TELEPHONY_SERVICE);
	    		if(telephonyManager != null)
	    		{
	    			_deviceId = telephonyManager.getDeviceId(); // Requires READ_PHONE_STATE
	    		}
        	}		
        }

		if(_deviceId == null)
			_deviceId = "";        	
		 
		return _deviceId;
    }
    
    /**
     * Type names are matched regardless of case, and unknown names give an empty string. TIME_ZONE
     * is the current UTC offset in seconds, daylight saving included, so UTC+5:30 gives "19800"
     * and UTC-8 gives "-28800". DEVICE_ID1 and DEVICE_ID2 both return getDeviceId's value.
     */
    public String androidGetDeviceInfo(String _infoType)
	{
		String _info = "";
		
		if(_infoType.equalsIgnoreCase("VENDOR") == true)
		{
			_info = Build.MANUFACTURER;
		}
		else if(_infoType.equalsIgnoreCase("MODEL") == true)
		{
			_info = Build.MODEL;
		}
		else if(_infoType.equalsIgnoreCase("OS_TYPE") == true)
		{
			_info = "Android";
		}
		else if(_infoType.equalsIgnoreCase("OS_VERSION") == true)
		{
			_info = "" + Build.VERSION.SDK_INT;
		}
		else if(_infoType.equalsIgnoreCase("COUNTRY_CODE") == true)
		{
			Locale locale = Locale.getDefault();
			_info = locale.getCountry();
		}
		else if(_infoType.equalsIgnoreCase("TIME_ZONE") == true)
		{
			TimeZone tz = TimeZone.getDefault();
			int _offset = tz.getOffset(System.currentTimeMillis());
			_info = "" + _offset/1000;
		}
		else if(_infoType.equalsIgnoreCase("DEVICE_ID1") == true || _infoType.equalsIgnoreCase("DEVICE_ID2") == true)
		{
			_info = getDeviceId();
		}
						
		// A null from any branch becomes an empty string, so callers never receive null.
		if(_info == null)
			_info = "";
		
		return _info;
	}

    public String androidGetProductData(
    		String _productId,
    		String _productDataType)
	{
    	return activity_.androidGetProductData(_productId, _productDataType);
	}
    
    void androidAdSystemInit(int _adSystemId)
    {
    	activity_.androidAdSystemInit(_adSystemId);
    }
	
    void androidAdSystemShutdown(int _adSystemId)
    {
    	activity_.androidAdSystemShutdown(_adSystemId);
    }
    
    void androidAdSystemLoadFullScreenAd(int _adSystemId, int _adType)
    {
    	activity_.androidAdSystemLoadFullScreenAd(_adSystemId, _adType);
    }
    
    boolean isAdSystemReady(int _adSystemId)
    {
    	return activity_.isAdSystemReady(_adSystemId);    
    }
    
    void androidAdSystemShowFullScreenAd(int _adSystemId, int _adType)
    {
    	activity_.androidAdSystemShowFullScreenAd(_adSystemId, _adType);    
	}
    
    void androidAdSystemHideFullScreenAd(int _adSystemId)
    {
    	activity_.androidAdSystemHideFullScreenAd(_adSystemId);
    }
    
    
    /**
     * Returns the renderS that setViewScale stored: 1.0, or 0.75 on SD devices.
     */
    public float androidGetScale()
    {
		Log.v("MassAndroid", "androidGetScale: " + activity_.renderS);
    	return activity_.renderS;
    }

    public float androidGetHeight()
    {
		Log.v("MassAndroid", "androidGetHeight: " + activity_.renderH);
    	return activity_.renderH;
    }
        
    /**
     * Posts the address and target name to the handler, which starts a MassDownloader on its own
     * thread; the keys "_fileWWW" and "_fileName" must match what the handler reads.
     */
    void androidStartFileDownload(
    	String _fileWww, 
    	String _fileName)
    {
    	Bundle _fileDownloadBundle = new Bundle();
        _fileDownloadBundle.putString("_fileWWW", _fileWww);
        _fileDownloadBundle.putString("_fileName", _fileName);

        Message msg = handler.obtainMessage();
        msg.arg1 = HANDLER_SERVER_DOWNLOAD_DATA;
        msg.setData(_fileDownloadBundle);
        handler.sendMessage(msg); 
    }
    
    /**
     * Synchronized natives lock this view, so the server callbacks, touch, key and accelerometer
     * natives, setTouch and accelerate never run at the same time on this instance.
     */
    private synchronized native void nativeReceiveServerData(int serverConnectionId, String data);
    private synchronized native void nativeReceiveServerBinaryData(int serverConnectionId, byte[] data, int size);
    private synchronized native void nativeReceiveServerError(int serverConnectionId, int code, String errorMessage);
    /**
     * Sent once per finished request, after any data or error callback for it.
     */
    private synchronized native void nativeReceiveServerConnectionFinish(int serverConnectionId);

    /**
     * Receives -1 when a download task cannot be started.
     */
    public synchronized native void nativeReceiveFileDownloadState(int file_size);
    
	public synchronized native void nativeReceiveFacebookData(int _status, String _accessToken);
    public synchronized native void nativeReceiveFacebookError(int _status, String _status_msg);
    
	private native void nativeDestroyApp();	    
	
	private native void nativePopUpButton(int _popUpId, int _button);
	public native void nativeShowTapjoyFeaturedApp();
	
	public native void nativeShowAdIntersitital();

	private synchronized native void nativeCreateView();

    public native void nativeInformOfFailedPurchase(String transactionId);
    public native void nativeCancelPurchase(String transactionId);
    public native void nativeClosePurchase(String productId, String transactionId, String receiptData);

	private synchronized native void nativeTouchBegun(
			int id,
			float x,
			float y);	    
	
	private synchronized native void nativeTouchMoved(
			int id,
			float x,
			float y);	    

	private synchronized native void nativeTouchEnded(
			int id,
			float x,
			float y);	    

	private synchronized native void nativeTouchCancelled(
			int id,
			float x,
			float y);	    

	private synchronized native void nativeKeyDown(int keyCode);	    
	private synchronized native void nativeKeyUp(int keyCode);	    

	private synchronized native void nativeAccelerate(
			float x,
			float y,
			float z);	    

	/**
	 * getUpdatePoints spends the points on the Tapjoy server only when this returns true.
	 */
	private native boolean nativeAddTapjoyPoints(int points);	    
	
	public void popUpButton(int _popUpId, int _buttonId)
	{
		nativePopUpButton(_popUpId, _buttonId);
	}

	public synchronized native boolean nativeIsGreyStripeActive();

    public synchronized void accelerate(float x, float y, float z)
    {
    	nativeAccelerate(x, y, z);
    }
    
  	/**
  	 * Acts only when isXperiaPlay_ is set. A key already marked pressed is ignored until onKeyUp
  	 * clears it, so auto-repeat sends one nativeKeyDown per press. Mapped keys go to native code
  	 * with the codes below and return true; other keys return false, leaving them to default
  	 * handling.
  	 */
  	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
    	boolean retValue = false;
    	
  		if(activity_.isXperiaPlay_ == true)
  		{
            if(keyCode >= 0 && keyCode < KEY_CODE_MAX)    
            {
            	if(isKeyPressed[keyCode] == false)
            	{
            		isKeyPressed[keyCode] = true;

            		// Forward the pad keys to the native side using its own key codes
		    	    switch(keyCode) 
		    	    {
			 	    case KeyEvent.KEYCODE_BACK:
			 	    	// Back is consumed either way; native code hears of it only with Alt held,
			 	    	// and a plain Back is handled in onKeyUp.
			 	    	if(event.isAltPressed() == true)
			 	    	{
				 	    	nativeKeyDown(79);
			 	    	}
			 	    	retValue = true;
			 	    	break;

			        case KeyEvent.KEYCODE_DPAD_UP:
			    	    nativeKeyDown(38);
			    	    retValue = true;
			        	break;

			        case KeyEvent.KEYCODE_DPAD_DOWN:
			    	    nativeKeyDown(40);
			    	    retValue = true;
				        break;

			        case KeyEvent.KEYCODE_DPAD_LEFT:
			    	    nativeKeyDown(37);
			    	    retValue = true;
				        break;

			        case KeyEvent.KEYCODE_DPAD_RIGHT:
			    	    nativeKeyDown(39);
			    	    retValue = true;
				        break;
		
			        case KeyEvent.KEYCODE_DPAD_CENTER:
			    	    nativeKeyDown(13);
			    	    retValue = true;
				        break;

				    case KeyEvent.KEYCODE_BUTTON_X:
				 	    nativeKeyDown(88);
				 	    retValue = true;
				    	break;

				    case KeyEvent.KEYCODE_BUTTON_Y:
				 	    nativeKeyDown(89);
				 	    retValue = true;
				    	break;

				    case KeyEvent.KEYCODE_BUTTON_L1:
				 	    nativeKeyDown(122);
				 	    retValue = true;
				    	break;

				    case KeyEvent.KEYCODE_BUTTON_R1:
				 	    nativeKeyDown(123);
				 	    retValue = true;
				    	break;

				    case KeyEvent.KEYCODE_BUTTON_START:
				 	    nativeKeyDown(8);
				 	    retValue = true;
				    	break;

				    case KeyEvent.KEYCODE_BUTTON_SELECT:
				 	    nativeKeyDown(16);
				 	    retValue = true;
				    	break;
		
			        default:
			            break;
			        }
            	}
            }
  		}
  		
    	return retValue;
	}
    
  	/**
  	 * Clears the pressed flag for any tracked key, mapped or not. A plain Back calls the
  	 * activity's onBackPressed here, and with Alt it goes to native code instead. Keys without a
  	 * case return false.
  	 */
  	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) 
	{
    	boolean retValue = false; 
    	
  		if(activity_.isXperiaPlay_ == true)
  		{
            if(keyCode >= 0 && keyCode < KEY_CODE_MAX)    
            {
            	{
            		isKeyPressed[keyCode] = false;

		    	    switch(keyCode) 
		    	    {
			 	    case KeyEvent.KEYCODE_BACK:
			 	    	if(event.isAltPressed() == false)
			 	    	{
			   	        	activity_.onBackPressed(); 
				 	    	retValue = true;
			 	    	}
			 	    	else
			 	    	{
				 	    	nativeKeyUp(79);
				 	    	retValue = true;
			 	    	}
			 	    	break;


				    case KeyEvent.KEYCODE_DPAD_UP:
			    	    nativeKeyUp(38);
			    	    retValue = true;
				        break;
				    case KeyEvent.KEYCODE_DPAD_DOWN:
			    	    nativeKeyUp(40);
			    	    retValue = true;
				        break;
				    case KeyEvent.KEYCODE_DPAD_LEFT:
			    	    nativeKeyUp(37);
			    	    retValue = true;
				        break;
				    case KeyEvent.KEYCODE_DPAD_RIGHT:
			    	    nativeKeyUp(39);
			    	    retValue = true;
				        break;
				    case KeyEvent.KEYCODE_DPAD_CENTER:
			    	    nativeKeyUp(13);
			    	    retValue = true;
				        break;

				    case KeyEvent.KEYCODE_BUTTON_X:
				 	    nativeKeyUp(88);
				 	    retValue = true;
				    	break;

				    case KeyEvent.KEYCODE_BUTTON_Y:
				 	    nativeKeyUp(89);
				 	    retValue = true;
				    	break;

				    case KeyEvent.KEYCODE_BUTTON_L1:
				 	    nativeKeyUp(122);
				 	    retValue = true;
				    	break;

				    case KeyEvent.KEYCODE_BUTTON_R1:
				 	    nativeKeyUp(123);
				 	    retValue = true;
				    	break;

				    case KeyEvent.KEYCODE_BUTTON_START:
				 	    nativeKeyUp(8);
				 	    retValue = true;
				    	break;

				    case KeyEvent.KEYCODE_BUTTON_SELECT:
				 	    nativeKeyUp(16);
				 	    retValue = true;
				    	break;
			        }
            	}
            }
  		}
  		
    	return retValue;
	}
    
    
    /**
     * Scales the position, then turns raw states into a begin, move, end or cancel sequence for
     * each slot. An event repeating the slot's stored state and position is dropped, a MOVE, UP or
     * CANCEL on a slot that is not down gets a synthetic begin first, and a DOWN on a busy slot
     * cancels the old touch at its old position before beginning again.
     */
    public synchronized void setTouch(int ptrIndex, AndroidTouchState state, float x, float y)
    {
    	if(ptrIndex >= 0 && ptrIndex < ANDROID_TOUCH_SIZE_MAX)
    	{
    		float dx = x * screenScaleX_;
    		float dy = y * screenScaleY_;
    		
    		switch(state)
    		{
    		case DOWN:
    	    	// With a scale of 0.5, a DOWN at (100, 40) stores (50, 20); a second DOWN there is
    	    	// dropped, but one at (102, 40) first cancels the touch at (50, 20) and then
    	    	// begins at (51, 20).
    	    	if(androidTouch_[ptrIndex].state_ != AndroidTouchState.DOWN ||
   						androidTouch_[ptrIndex].x_ != dx || 
   						androidTouch_[ptrIndex].y_ != dy)
   	    		{
    	    		if(androidTouch_[ptrIndex].state_ != AndroidTouchState.NONE)
    	    		{
   	    				nativeTouchCancelled(
   	    						ptrIndex, 
   	    						androidTouch_[ptrIndex].x_, 
   	    						androidTouch_[ptrIndex].y_);
    	    		}
    	    		
   	    			androidTouch_[ptrIndex].state_ = state;
   	    			androidTouch_[ptrIndex].x_ = dx;
   	    			androidTouch_[ptrIndex].y_ = dy;
   	    			
   		    		androidTouch_[ptrIndex].time_ = System.currentTimeMillis();
   	    			
   	    			nativeTouchBegun(
   	    					ptrIndex, 
   	    					androidTouch_[ptrIndex].x_, 
   	    					androidTouch_[ptrIndex].y_);
    	    		}	
        		
            	break;
                        		
    		case MOVE:
        		if(androidTouch_[ptrIndex].state_ != AndroidTouchState.MOVE ||
        				androidTouch_[ptrIndex].x_ != dx || 
        				androidTouch_[ptrIndex].y_ != dy)
        		{
            		if(androidTouch_[ptrIndex].state_ != AndroidTouchState.DOWN && 
            				androidTouch_[ptrIndex].state_ != AndroidTouchState.MOVE)
            		{
       					nativeTouchBegun(
		    					ptrIndex, 
		    					dx, 
		    					dy);
       					
   	    				androidTouch_[ptrIndex].time_ = System.currentTimeMillis();
            		}
                        		   				
                    androidTouch_[ptrIndex].state_ = state;
                					
                    if(activity_.isXperiaPlay_ == false)
                    {
	            	    androidTouch_[ptrIndex].x_ = dx;
	            		androidTouch_[ptrIndex].y_ = dy;
	    				
	       				nativeTouchMoved(
		    					ptrIndex, 
		    					androidTouch_[ptrIndex].x_, 
		    					androidTouch_[ptrIndex].y_);
                    }
                    else
                    {
   	            		androidTouch_[ptrIndex].x_ = dx;
   	            		androidTouch_[ptrIndex].y_ = dy;
            	
	       				nativeTouchMoved(
		    					ptrIndex, 
		    					androidTouch_[ptrIndex].x_, 
		    					androidTouch_[ptrIndex].y_);
                    }

            	}
    			
            	break;
                    		
    		case UP:
            	// Dropped only for an idle slot at its stored position. The end is reported at the
            	// position stored by the last DOWN or MOVE, not at this event's x and y.
            	if(androidTouch_[ptrIndex].state_ != AndroidTouchState.NONE ||
   						androidTouch_[ptrIndex].x_ != dx || 
   						androidTouch_[ptrIndex].y_ != dy)
   	    		{
            		if(androidTouch_[ptrIndex].state_ != AndroidTouchState.DOWN && 
            				androidTouch_[ptrIndex].state_ != AndroidTouchState.MOVE)
            		{
       					nativeTouchBegun(
		    					ptrIndex, 
		    					dx, 
		    					dy);
       					
   	    				androidTouch_[ptrIndex].time_ = System.currentTimeMillis();
            		}
                        		   				    				
       				androidTouch_[ptrIndex].state_ = AndroidTouchState.NONE;

       				nativeTouchEnded(
	    					ptrIndex, 
	    					androidTouch_[ptrIndex].x_, 
	    					androidTouch_[ptrIndex].y_);
   	    		}

   		    	break;

    		case CANCEL:
            	// Same rules as UP, reported through nativeTouchCancelled; onTouchEvent never
            	// passes this state.
            	if(androidTouch_[ptrIndex].state_ != AndroidTouchState.NONE ||
   						androidTouch_[ptrIndex].x_ != dx || 
   						androidTouch_[ptrIndex].y_ != dy)
   	    		{
            		if(androidTouch_[ptrIndex].state_ != AndroidTouchState.DOWN && 
            				androidTouch_[ptrIndex].state_ != AndroidTouchState.MOVE)
            		{
       					nativeTouchBegun(
		    					ptrIndex, 
		    					dx, 
		    					dy);
       					
   	    				androidTouch_[ptrIndex].time_ = System.currentTimeMillis();
            		}
                        		   				    				
       				androidTouch_[ptrIndex].state_ = AndroidTouchState.NONE;

       				nativeTouchCancelled(
	    					ptrIndex, 
	    					androidTouch_[ptrIndex].x_, 
	    					androidTouch_[ptrIndex].y_);
   	    		}
   		    	break;
   		    	
    		default:
    			break;
    		}
    		
            androidTouch_[ptrIndex].active_ = true;
    	}
    }
    
	/**
	 * Slots are keyed by pointer id, which stays fixed for a finger across events, while x and y
	 * are read by pointer index. The action's index bits are set only for POINTER_DOWN and
	 * POINTER_UP; for DOWN, UP and CANCEL they are 0, the first pointer. Always returns true,
	 * consuming every touch.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
        for(int ptrIndex = 0; ptrIndex < ANDROID_TOUCH_SIZE_MAX; ptrIndex++)
        	androidTouch_[ptrIndex].active_ = false;
    	
    	int count = event.getPointerCount();
    	int action = event.getAction();
    	
		switch(action & MotionEvent.ACTION_MASK)
		{
		case MotionEvent.ACTION_DOWN:
    	{
    		int ptrIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    		int id = event.getPointerId(ptrIndex);
            float x = event.getX(ptrIndex);
            float y = event.getY(ptrIndex);
            
            setTouch(id, AndroidTouchState.DOWN, x, y);
            break;
    	}	            

    	case MotionEvent.ACTION_MOVE:
    	{
           	// MOVE events carry every pointer, so each one is passed on; setTouch drops those
           	// already moving whose position did not change.
           	for(int i = 0; i < count; i++)
           	{
           		int id = event.getPointerId(i);
           		setTouch(id, AndroidTouchState.MOVE, event.getX(i), event.getY(i));
           	}
           	break;
    	}
    	
    	case MotionEvent.ACTION_UP:
    	{
    		int ptrIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    		int id = event.getPointerId(ptrIndex);
            float x = event.getX(ptrIndex);
            float y = event.getY(ptrIndex);
            
            setTouch(id, AndroidTouchState.UP, x, y);
            break;
    	}	            
    	
    	// Cancel and outside are passed on as UP, so native code sees an ended touch, not a
    	// cancelled one.
    	case MotionEvent.ACTION_CANCEL:
    	case MotionEvent.ACTION_OUTSIDE:
    	{
    		int ptrIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    		int id = event.getPointerId(ptrIndex);
            float x = event.getX(ptrIndex);
            float y = event.getY(ptrIndex);
            
            setTouch(id, AndroidTouchState.UP, x, y);
            break;
    	}
    	
    	case MotionEvent.ACTION_POINTER_UP:
    	{
    		int ptrIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    		int id = event.getPointerId(ptrIndex);
            float x = event.getX(ptrIndex);
            float y = event.getY(ptrIndex);
            
            setTouch(id, AndroidTouchState.UP, x, y);
            break;
    	}	            

    	case MotionEvent.ACTION_POINTER_DOWN:
    	{
    		int ptrIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    		int id = event.getPointerId(ptrIndex);
            float x = event.getX(ptrIndex);
            float y = event.getY(ptrIndex);
            
            setTouch(id, AndroidTouchState.DOWN, x, y);
            break;
    	}	            
		}
		
        return true;
	}   
	
	/**
	 * Does nothing after onDestroy, when mRenderer is null; otherwise pauses the GL thread and
	 * then the renderer.
	 */
	@Override
    public void onPause()
    {
		if(mRenderer != null)
		{
			super.onPause();
	        mRenderer.onPause();
	        isRendererActive_ = false;
		}
    }

    /**
     * After onDestroy this builds a new renderer and, if missing, new audio; otherwise it resumes
     * the GL thread and then the renderer.
     */
    @Override
    public void onResume()
    {
		if(mRenderer == null)
		{
			mRenderer = new MassRenderer(activity_, this);
			setRenderer(mRenderer);
					
			startRendererConstant();
			
			if(massAudio_ == null)
			{
				massAudio_ = new MassAudio(activity_);
				massAudio_.initSounds(activity_, 10);
			}
		}
		else
		{
	        super.onResume();                
	        mRenderer.onResume();
	        isRendererActive_ = true;
		}
    }
	
	/**
	 * Losing focus only tells the renderer and clears the activity's flag; the GL thread keeps
	 * running.
	 */
	public void onPauseFocus()
    {
		if(mRenderer != null)
		{
			activity_.isFocused_ = false;
	        mRenderer.onPauseFocus();			
		}
    }

    /**
     * If the activity is marked paused, regaining focus does a full onResume instead of the
     * renderer's focus resume.
     */
    public void onResumeFocus()
    {
		if(mRenderer != null)
		{
			if(activity_.isPaused_ == true)
			{
				onResume(); 
			}
			else
			{
		        mRenderer.onResumeFocus();
			}
			
			activity_.isFocused_ = true;
		}
    }
    
    /**
     * Pauses the renderer before releasing audio and destroying the renderer, then drops both, so
     * onPause becomes a no-op and onResume rebuilds them. Expects both to be non-null, so it must
     * not run twice without an onResume in between.
     */
    public void onDestroy()
    {	    
    	mRenderer.onPause();

    	massAudio_.cleanup();    	

        mRenderer.onDestroy();
    	
    	mRenderer = null;
    	massAudio_ = null;
    }
    
    /**
     * In continuous mode, which the constructor sets, frames are drawn anyway; this call matters
     * only if the render mode is switched to on-demand.
     */
    public void renderFrame()
    {
        requestRender();
    }

	/**
	 * With pointTotal 50, native code is offered 50; if it accepts, 50 are spent on the server and
	 * the flag stays set until a spend callback arrives. A zero total or a refusal clears the flag
	 * at once.
	 */
	@Override
	public void getUpdatePoints(String currencyName, int pointTotal) 
	{
		if(pointTotal != 0)
		{
			// check and award tapjoy points
			if(nativeAddTapjoyPoints(pointTotal) == true)
			{
	            TapjoyConnect.getTapjoyConnectInstance().spendTapPoints(pointTotal, this);        		            		
			}
			else
				tapjoyPointsActivated_ = false;
		}
		else
			tapjoyPointsActivated_ = false;
            
	}

	/**
	 * Each failure or spend reply ends the exchange, so androidGetTapjoyPoints can ask again.
	 */
	@Override
	public void getUpdatePointsFailed(String error) 
	{
		tapjoyPointsActivated_ = false;
	}

	@Override
	public void getSpendPointsResponse(String currencyName, int pointTotal) 
	{
		tapjoyPointsActivated_ = false;
	} 
    
	@Override
	public void getSpendPointsResponseFailed(String error) 
	{
		tapjoyPointsActivated_ = false;
	}         
	
}
