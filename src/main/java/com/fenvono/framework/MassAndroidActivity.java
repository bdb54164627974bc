/*
 * Hosts the game: the static block loads the native engine, and onCreate builds a frame with the
 * GL view at the bottom and a hidden text field above it, then starts the ad, offer, billing,
 * games and social services. Lifecycle and focus changes, rotations and accelerometer readings go
 * to glView, which passes them on to the engine. The public android* methods answer the engine's
 * requests; those that touch views or dialogs post their work with runOnUiThread, and results
 * reach the engine through glView's native* calls. The keyboard methods and the field's editor
 * listener share editText_ and noReturnOnEmpty_. onCreate must run before any of these methods,
 * since it creates glView, editText_ and the service objects.
 */
package com.fenvono.framework;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.airpush.android.Airpush;
import com.android.vending.billing.PlayStore;
import com.chartboost.sdk.Chartboost;
import com.facebook.android.Facebook;
import com.fenvono.shiesen.hd.R;
import com.google.android.gms.games.GamesClient;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.tapjoy.TapjoyConnect;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The launcher activity: it loads the engine, lays out the game view, and serves the engine's
 * android* calls that need the activity.
 */
public class MassAndroidActivity extends Activity
{
	/**
	 * Runs once when the class is loaded, before onCreate, so the engine's native code is in place
	 * before any view is built.
	 */
	static
	{
		System.loadLibrary("MassAndroid");
	}

	// The ids that each service gave the game.
	static final String TAPJOY_APP_ID = "YOUR_TAPJOY_APP_ID";
	static final String TAPJOY_SECRET_KEY = "YOUR_TAPJOY_SECRET_KEY";
	static final String CHARTBOOST_APP_ID = "YOUR_CHARTBOOST_APP_ID";
	static final String CHARTBOOST_APP_SIGNATURE = "YOUR_CHARTBOOST_APP_SIGNATURE";
	static final String AIRPUSH_APP_ID = "YOUR_AIRPUSH_APP_ID";
	static final String AIRPUSH_API_KEY = "YOUR_AIRPUSH_API_KEY";
	static final String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";

	// The status of nativeReceiveFacebookData and nativeReceiveFacebookError: the call answered.
	public static final int FACEBOOK_STATUS_LOGIN = 1;
	public static final int FACEBOOK_STATUS_PROFILE = 2;
	public static final int FACEBOOK_STATUS_POST = 3;

	/**
	 * The game's data folder, under the app's files folder, ending in "/".
	 */
	public static String assetsDirectory;

	/**
	 * Set once in onCreate from the short side in dp, which a rotation does not change.
	 */
	public boolean isTablet;
	/**
	 * True for model names that start with R800, or for any device whose configuration reports
	 * D-pad navigation; onCreate then gives glView the focus so pad keys reach it.
	 */
	public boolean isXperiaPlay_;
	public boolean isSdDevice_;
	public boolean isFocused_;
	/**
	 * True from onPause until the next onResume.
	 */
	public boolean isPaused_;
	public float renderS = 1.0f;
	/**
	 * Screen height in pixels, read in onCreate and again on each configuration change, so after a
	 * rotation it holds the new height.
	 */
	public float renderH;

	public MassEditText editText_;
	/**
	 * Set by each androidShowSoftwareKeyboard. While it is true, an action key pressed on an empty
	 * field is swallowed: the keyboard stays up and nothing is stored.
	 */
	boolean noReturnOnEmpty_;

	MassGLSurfaceView glView;
	MassAdSystem adSystem_;
	AlertDialog resourceDialog_;
	Airpush airpush_;
	GamesClient gamesClient_;
	PlayStore playStore_;
	Facebook facebook_;

	/**
	 * Registered only from onResume to onPause; each reading's x, y and z go to glView unchanged.
	 */
	final SensorEventListener accelerometerListener_ = new SensorEventListener()
	{
		@Override
		public void onSensorChanged(SensorEvent event)
		{
			glView.accelerate(event.values[0], event.values[1], event.values[2]);
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy)
		{
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Static so that MassDownloader and the resource checks build paths under the same folder.
		assetsDirectory = getFilesDir().getAbsolutePath() + "/data/";

		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Example: a 1200x1920 screen at density 2.0 has a short side of 1200 px, which is 600 dp,
		// so it counts as a tablet; at density 3.0 it is 400 dp and does not.
		int shortSide = Math.min(dm.widthPixels, dm.heightPixels);
		// A short side of 600 dp or more is a tablet's (Android's sw600dp).
		isTablet = shortSide / dm.density >= 600;
		// A short side of fewer than 640 pixels, the height of the 1136x640 surface, renders at
		// 852x480.
		isSdDevice_ = shortSide < 640;
		renderH = dm.heightPixels;
		isXperiaPlay_ = Build.MODEL.startsWith("R800")
				|| getResources().getConfiguration().navigation == Configuration.NAVIGATION_DPAD;

		// The layout has to hold the layout_main frame and the loading_indicator view that later
		// methods look up.
		setContentView(R.layout.main);
		FrameLayout layout = findViewById(R.id.layout_main);

		glView = new MassGLSurfaceView(this, this);
		// Index 0 puts the GL view under every other child of the frame, so the text field and the
		// loading indicator draw over it.
		layout.addView(glView, 0);
		if(isXperiaPlay_)
			glView.requestFocus();

		editText_ = new MassEditText(this);
		editText_.setVisibility(View.GONE);
		// Both branches return true, which consumes the action, so the field never takes its
		// default step such as moving focus. Otherwise the text goes to appString_ and isFinished_
		// is set before the keyboard is hidden.
		editText_.setOnEditorActionListener((v, actionId, event) -> {
			if(noReturnOnEmpty_ && editText_.getText().length() == 0)
				return true;
			editText_.appString_ = editText_.getText().toString();
			editText_.isFinished_ = true;
			androidHideSoftwareKeyboard();
			return true;
		});
		// The field spans the width at the top left until androidSoftwareKeyboardSetBounds
		// replaces these layout params.
		layout.addView(editText_, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT));

		adSystem_ = new MassAdSystem(this);
		TapjoyConnect.requestTapjoyConnect(this, TAPJOY_APP_ID, TAPJOY_SECRET_KEY);
		Chartboost.startWithAppId(this, CHARTBOOST_APP_ID, CHARTBOOST_APP_SIGNATURE);
		airpush_ = new Airpush();
		gamesClient_ = new GamesClient();
		playStore_ = new PlayStore();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// The flag is set before glView hears of the pause.
		isPaused_ = true;
		glView.onPause();
		((SensorManager)getSystemService(SENSOR_SERVICE)).unregisterListener(accelerometerListener_);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		isPaused_ = false;
		// The listener is registered again on each resume and sampled at SENSOR_DELAY_GAME.
		glView.onResume();
		SensorManager sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
		sensorManager.registerListener(accelerometerListener_,
				sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		// Window focus is tracked apart from the lifecycle: a dialog such as a pop-up below takes
		// focus without pausing the activity.
		if(hasFocus)
			glView.onResumeFocus();
		else
			glView.onPauseFocus();
	}

	/**
	 * The manifest keeps the activity through a rotation: the view takes the new screen's figures.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// Example: a 320x470 portrait screen turned to landscape gives renderH 320, and
		// setViewScale then rescales the view for the new size.
		renderH = getResources().getDisplayMetrics().heightPixels;
		glView.setViewScale();
	}

	@Override
	protected void onDestroy()
	{
		// The engine hears of the destroy before the activity's own teardown.
		glView.onDestroy();
		super.onDestroy();
	}

	public boolean androidIsOnline()
	{
		NetworkInfo info = ((ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// getActiveNetworkInfo gives null when no network is active, which answers false.
		return info != null && info.isConnected();
	}

	public boolean androidCheckResource(String fileName_)
	{
		// Checks only that the file exists, not its size or content.
		return new File(assetsDirectory + fileName_).exists();
	}

	/**
	 * Copies the file from the APK's assets into the data folder unless it is there already. The
	 * first copy, which makes the folder, shows a message while it runs.
	 */
	public void androidCheckResourceFile(String fileName_)
	{
		// The copy runs on the caller's thread and blocks it; only the dialogs go to the main
		// thread.
		File file = new File(assetsDirectory + fileName_);
		if(file.exists())
			return;

		File directory = file.getParentFile();
		// The folder tested is the file's parent, so a name such as "a/b.png" whose subfolder is
		// still missing also counts as a first time and shows the message.
		boolean firstTime = !directory.isDirectory();
		if(firstTime && !directory.mkdirs())
		{
			showResourceMessage(R.string.load_resources_create_directory_error_title, R.string.load_resources_create_directory_error_message);
			return;
		}
		if(firstTime)
			showResourceMessage(R.string.load_resources_first_time_title, R.string.load_resources_first_time_message);

		boolean copied = false;
		// try-with-resources closes both streams even when a read or write throws; the copy moves
		// 8 KB at a time.
		try (InputStream in = getAssets().open(fileName_); OutputStream out = new FileOutputStream(file))
		{
			byte[] buffer = new byte[8192];
			int length;
			while((length = in.read(buffer)) != -1)
				out.write(buffer, 0, length);
			copied = true;
		}
		catch(Exception ex)
		{
			Log.e("MassAndroid", "androidCheckResourceFile: " + ex.toString());
			// Removing the partial file keeps the exists() check at the top of the next call from
			// taking it as a finished copy.
			file.delete();
		}

		if(firstTime)
			runOnUiThread(() -> resourceDialog_.dismiss());
		if(!copied)
			showResourceMessage(R.string.load_resources_copy_file_error_title, R.string.load_resources_copy_file_error_message);
	}

	void showResourceMessage(final int titleId, final int messageId)
	{
		// resourceDialog_ holds the most recent dialog only; each call replaces the reference.
		runOnUiThread(() -> resourceDialog_ = new AlertDialog.Builder(this).setTitle(titleId).setMessage(messageId).show());
	}

	public void androidChangeOrientation(int orient)
	{
		// orient is passed through unchanged as an ActivityInfo screen orientation value.
		setRequestedOrientation(orient);
	}

	public void androidOpenUrl(String url)
	{
		// Any app that handles ACTION_VIEW for the parsed URI opens it.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	public void androidShowLoadingIndicator()
	{
		runOnUiThread(() -> findViewById(R.id.loading_indicator).setVisibility(View.VISIBLE));
	}

	public void androidHideLoadingIndicator()
	{
		runOnUiThread(() -> findViewById(R.id.loading_indicator).setVisibility(View.GONE));
	}

	/**
	 * Shows only the buttons asked for. A press reaches the engine as the button's number: cancel
	 * 0, ok 1, the second ok 2.
	 */
	public void androidStartPopUp(final int _id, final String popUpTitle, final String popUpMessage,
			final boolean isCancel, final String cancelText, final boolean isOk, final String okText,
			final boolean isOkSecond, final String okSecondText)
	{
		runOnUiThread(() -> {
			// setCancelable(false) keeps back and outside taps from closing the dialog.
			AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(popUpTitle).setMessage(popUpMessage).setCancelable(false);
			if(isCancel)
				builder.setNegativeButton(cancelText, (dialog, which) -> glView.popUpButton(_id, 0));
			if(isOk)
				builder.setPositiveButton(okText, (dialog, which) -> glView.popUpButton(_id, 1));
			if(isOkSecond)
				builder.setNeutralButton(okSecondText, (dialog, which) -> glView.popUpButton(_id, 2));
			builder.show();
		});
	}

	/**
	 * _keyboard follows the engine's keyboard codes: 0 text, 1 ASCII text, 2 numbers and
	 * punctuation, 3 URL, 4 number pad, 5 phone pad, 6 name or phone, 7 e-mail, 8 decimal pad.
	 * _returnKey follows its return key codes: 0 return, 1 go, 2 and 6 search, 4 next, 7 send, 9
	 * done; any other is done.
	 */
	public void androidShowSoftwareKeyboard(final int _limit, final boolean _autocapitalization, final boolean _autocorrection,
			final boolean _noReturnOnEmpty, final int _keyboard, final int _returnKey, final boolean _password)
	{
		// Indexed by _keyboard; 0 and 1 both give plain text.
		final int[] keyboardTypes = {
				InputType.TYPE_CLASS_TEXT,
				InputType.TYPE_CLASS_TEXT,
				InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL,
				InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI,
				InputType.TYPE_CLASS_NUMBER,
				InputType.TYPE_CLASS_PHONE,
				InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME,
				InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
				InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL };
		// Indexed by _returnKey; 8, 9 and any code outside 0 to 7 fall through the range check
		// below to done.
		final int[] returnKeys = {
				EditorInfo.IME_ACTION_DONE,
				EditorInfo.IME_ACTION_GO,
				EditorInfo.IME_ACTION_SEARCH,
				EditorInfo.IME_ACTION_DONE,
				EditorInfo.IME_ACTION_NEXT,
				EditorInfo.IME_ACTION_DONE,
				EditorInfo.IME_ACTION_SEARCH,
				EditorInfo.IME_ACTION_SEND };

		runOnUiThread(() -> {
			// Set on the main thread, the same thread on which the editor listener reads it.
			noReturnOnEmpty_ = _noReturnOnEmpty;
			// The length filter caps input at _limit characters and replaces any filters set by an
			// earlier show.
			editText_.setFilters(new InputFilter[] { new InputFilter.LengthFilter(_limit) });

			int type = (_keyboard >= 0 && _keyboard < keyboardTypes.length) ? keyboardTypes[_keyboard] : InputType.TYPE_CLASS_TEXT;
			if(_autocapitalization)
				type |= InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
			// Exactly one of the two flags is set: auto-correct, or no suggestions at all.
			type |= _autocorrection ? InputType.TYPE_TEXT_FLAG_AUTO_CORRECT : InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
			// Example: _keyboard 4 gives TYPE_CLASS_NUMBER | TYPE_NUMBER_VARIATION_PASSWORD, while
			// _keyboard 7 drops the e-mail variation and gives TYPE_CLASS_TEXT |
			// TYPE_TEXT_VARIATION_PASSWORD; flag bits lie outside the variation mask and are kept.
			if(_password)
				type = (type & ~InputType.TYPE_MASK_VARIATION) | ((type & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_NUMBER
						? InputType.TYPE_NUMBER_VARIATION_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD);
			editText_.setInputType(type);
			editText_.setImeOptions((_returnKey >= 0 && _returnKey < returnKeys.length) ? returnKeys[_returnKey] : EditorInfo.IME_ACTION_DONE);

			// The field is made visible and given focus first, since the input method shows its
			// keyboard for the focused view.
			editText_.setVisibility(View.VISIBLE);
			editText_.requestFocus();
			((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(editText_, InputMethodManager.SHOW_IMPLICIT);
			editText_.showCounter_++;
		});
	}

	public void androidHideSoftwareKeyboard()
	{
		runOnUiThread(() -> {
			((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editText_.getWindowToken(), 0);
			editText_.setVisibility(View.GONE);
		});
	}

	/**
	 * _scale turns the engine's coordinates into the view's pixels: a rectangle at (10, 20) of
	 * 100x30 with scale 2 covers the pixels from (20, 40) to (220, 100).
	 */
	public void androidSoftwareKeyboardSetBounds(final float _originX, final float _originY, final float _sizeX, final float _sizeY, final float _scale)
	{
		runOnUiThread(() -> {
			// The casts truncate toward zero: a size of 10.6 at scale 2 gives 21 pixels.
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int)(_sizeX * _scale), (int)(_sizeY * _scale), Gravity.TOP | Gravity.LEFT);
			params.leftMargin = (int)(_originX * _scale);
			params.topMargin = (int)(_originY * _scale);
			editText_.setLayoutParams(params);
		});
	}

	public void androidSoftwareKeyboardSetText(final String _text)
	{
		// appString_ changes at once on the caller's thread, so the engine reads the new text back
		// before the field shows it.
		editText_.appString_ = _text;
		runOnUiThread(() -> editText_.setText(_text));
	}

	public void androidAdSystemInit(int _adSystemId)
	{
		// The width passed on is the current screen width in pixels.
		adSystem_.androidAdSystemInit(_adSystemId, getResources().getDisplayMetrics().widthPixels);
	}

	public void androidAdSystemShutdown(int _adSystemId)
	{
		adSystem_.androidAdSystemShutdown(_adSystemId);
	}

	public void androidAdSystemLoadFullScreenAd(int _adSystemId, int _adType)
	{
		adSystem_.androidAdSystemLoadFullScreenAd(_adSystemId, _adType);
	}

	public void androidAdSystemShowFullScreenAd(int _adSystemId, int _adType)
	{
		adSystem_.androidAdSystemShowFullScreenAd(_adSystemId, _adType);
	}

	public void androidAdSystemHideFullScreenAd(int _adSystemId)
	{
		adSystem_.androidAdSystemHideFullScreenAd(_adSystemId);
	}

	public boolean isAdSystemReady(int _adSystemId)
	{
		return adSystem_.isReady();
	}

	public boolean androidIsAdReady()
	{
		return adSystem_.isReady();
	}

	/**
	 * Loads an interstitial for the ad unit, shows it once it is loaded, and tells the engine when
	 * it is shown.
	 */
	public void androidShowInterstitialAd(final String _adId)
	{
		runOnUiThread(() -> {
			// Each call makes a new interstitial with its own listener: it is shown once loaded
			// and destroyed on failure or dismissal, and the engine hears only of the show.
			MoPubInterstitial interstitial = new MoPubInterstitial(this, _adId);
			interstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener()
			{
				@Override
				public void onInterstitialLoaded(MoPubInterstitial interstitial)
				{
					interstitial.show();
				}

				@Override
				public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode)
				{
					interstitial.destroy();
				}

				@Override
				public void onInterstitialShown(MoPubInterstitial interstitial)
				{
					glView.nativeShowAdIntersitital();
				}

				@Override
				public void onInterstitialDismissed(MoPubInterstitial interstitial)
				{
					interstitial.destroy();
				}
			});
			interstitial.load();
		});
	}

	public void showChartboostMG()
	{
		runOnUiThread(() -> Chartboost.showMoreApps());
	}

	/**
	 * Airpush starts once: a second call while it runs answers false.
	 */
	public boolean androidInitAirpush()
	{
		return airpush_.start(AIRPUSH_APP_ID, AIRPUSH_API_KEY);
	}

	public void androidShowTapjoyFeaturedApp()
	{
		// The engine is told right after the request, not when the ad appears.
		TapjoyConnect.getTapjoyConnectInstance().showFeaturedAppFullScreenAd();
		glView.nativeShowTapjoyFeaturedApp();
	}

	/**
	 * _productDataType is the engine's name of the data: "title", "description" or "price". An
	 * unknown product or type gives "".
	 */
	public String androidGetProductData(String _productId, String _productDataType)
	{
		String data = playStore_.getProductDetail(_productId, _productDataType);
		// A null detail, for an unknown product or data type, becomes "".
		return data == null ? "" : data;
	}

	public void androidPurchaseProduct(final String product_id_)
	{
		// RESULT_OK sends the product, order and receipt; a player's cancel sends only the order
		// id; any other result is reported as a failure.
		runOnUiThread(() -> playStore_.purchase(product_id_, (result, productId, orderId, receipt) -> {
			if(result == PlayStore.RESULT_OK)
				glView.nativeClosePurchase(productId, orderId, receipt);
			else if(result == PlayStore.RESULT_USER_CANCELED)
				glView.nativeCancelPurchase(orderId);
			else
				glView.nativeInformOfFailedPurchase(orderId);
		}));
	}

	public void androidGooglePlay()
	{
		gamesClient_.connect();
	}

	public boolean androidIsGoogleSignIn()
	{
		return gamesClient_.isConnected();
	}

	// While the player is signed out, scores, achievements and their screens are skipped: the
	// engine signs in first with androidGooglePlay.

	public void androidGooglePlayLeaderboard(String id_, int score_)
	{
		if(gamesClient_.isConnected())
			gamesClient_.submitScore(id_, score_);
	}

	/**
	 * step_ is how many steps the player made towards the achievement; one that unlocks at once
	 * takes a single step.
	 */
	public void androidGooglePlayAchievement(String id_, int step_)
	{
		if(gamesClient_.isConnected())
			gamesClient_.incrementAchievement(id_, step_);
	}

	public void androidGooglePlayShowLead()
	{
		// Request code 0; the activity handles no result from either screen.
		if(gamesClient_.isConnected())
			startActivityForResult(gamesClient_.getAllLeaderboardsIntent(), 0);
	}

	public void androidGooglePlayShowAchiev()
	{
		if(gamesClient_.isConnected())
			startActivityForResult(gamesClient_.getAchievementsIntent(), 0);
	}

	public void androidFacebookInit()
	{
		facebook_ = new Facebook(FACEBOOK_APP_ID);
	}

	public void androidFacebookLogin()
	{
		// androidFacebookInit has to come first; without it the engine gets a login error at once.
		if(facebook_ == null)
		{
			glView.nativeReceiveFacebookError(FACEBOOK_STATUS_LOGIN, "Facebook is not initialised");
			return;
		}
		runOnUiThread(() -> facebook_.authorize(this, new Facebook.DialogListener()
		{
			@Override
			public void onComplete(Bundle values)
			{
				// The engine gets the session's access token with status 1.
				glView.nativeReceiveFacebookData(FACEBOOK_STATUS_LOGIN, facebook_.getAccessToken());
			}

			@Override
			public void onError(String message)
			{
				glView.nativeReceiveFacebookError(FACEBOOK_STATUS_LOGIN, message);
			}
		}));
	}

	public boolean androidFacebookIsLoggedIn()
	{
		return facebook_ != null && facebook_.isSessionValid();
	}

	public String androidFacebookGetAccessToken()
	{
		// Gives "" when the app is not initialised or the session is not valid.
		return androidFacebookIsLoggedIn() ? facebook_.getAccessToken() : "";
	}

	public void androidFacebookGetProfileThread()
	{
		// The profile request runs on a new thread, and its result or error reaches the engine
		// from that thread; any exception, including one from a missing session, becomes an error
		// with status 2.
		new Thread(() -> {
			try
			{
				glView.nativeReceiveFacebookData(FACEBOOK_STATUS_PROFILE, facebook_.request("me"));
			}
			catch(Exception ex)
			{
				glView.nativeReceiveFacebookError(FACEBOOK_STATUS_PROFILE, ex.toString());
			}
		}).start();
	}

	public void androidFacebookPostMessageOnWall(String _messageTitle, String _description, String _message, String _iconUrl, String _linkUrl)
	{
		Bundle parameters = new Bundle();
		parameters.putString("name", _messageTitle);
		parameters.putString("description", _description);
		parameters.putString("message", _message);
		parameters.putString("picture", _iconUrl);
		parameters.putString("link", _linkUrl);
		try
		{
			// This request runs on the caller's thread and blocks it, unlike the profile request.
			glView.nativeReceiveFacebookData(FACEBOOK_STATUS_POST, facebook_.request("me/feed", parameters, "POST"));
		}
		catch(Exception ex)
		{
			glView.nativeReceiveFacebookError(FACEBOOK_STATUS_POST, ex.toString());
		}
	}

	public void androidFacebookLogout()
	{
		// Does nothing before androidFacebookInit.
		if(facebook_ != null)
			facebook_.logout(this);
	}
}
