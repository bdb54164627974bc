/*
 * Tests check the platform services behind MassGLSurfaceView and MassAndroidActivity. These cover
 * device-info strings, and the tablet and SD classification and scale, which depend on Robolectric
 * screen qualifiers. They also cover alert pop-ups that report button presses, the loading
 * indicator, URL intents, orientation, online state, and copying game data out of the bundled
 * assets.
 */
package com.fenvono.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

import com.fenvono.shiesen.hd.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SystemTest
{
	/**
	 * Finds the view with the given id in the dialog and returns its text. The view must be a
	 * TextView.
	 */
	static String text(AlertDialog dialog, int viewId)
	{
		return ((android.widget.TextView)dialog.findViewById(viewId)).getText().toString();
	}

	@Test
	public void deviceInfoAndScreenFigures()
	{
		// Qualifiers are set before Engine.start, so the new activity sees this screen. At xxhdpi
		// one dp is three pixels.
		RuntimeEnvironment.setQualifiers("w640dp-h360dp-land-xxhdpi");
		MassAndroidActivity activity = Engine.start();
		MassGLSurfaceView view = activity.glView;
		assertEquals(Build.MANUFACTURER, view.androidGetDeviceInfo("VENDOR"));
		assertEquals("Android", view.androidGetDeviceInfo("os_type"));
		assertEquals("" + Build.VERSION.SDK_INT, view.androidGetDeviceInfo("OS_VERSION"));
		// A key with no value gives an empty string.
		assertEquals("", view.androidGetDeviceInfo("BATTERY"));
		// With no hardware serial the id is ANDROID_ID.
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "6f1c2a");
		assertEquals("6f1c2a", view.androidGetDeviceInfo("DEVICE_ID2"));
		// 1920x1080 pixels, a 360 dp short side: a phone that renders at 1136x640.
		assertFalse(activity.isTablet);
		assertFalse(activity.isSdDevice_);
		assertEquals(1.0f, view.androidGetScale(), 0);
		assertEquals(1080f, view.androidGetHeight(), 0);
	}

	@Test
	public void smallScreensRenderAtSdAndLargeOnesAreTablets()
	{
		// At mdpi one dp is one pixel. A 1280x800 screen counts as a tablet, while 800x480 is
		// treated as an SD device with scale 0.75.
		RuntimeEnvironment.setQualifiers("w1280dp-h800dp-land-mdpi");
		assertTrue(Engine.start().isTablet);
		RuntimeEnvironment.setQualifiers("w800dp-h480dp-land-mdpi");
		MassAndroidActivity activity = Engine.start();
		assertTrue(activity.isSdDevice_);
		assertEquals(0.75f, activity.glView.androidGetScale(), 0);
	}

	@Test
	public void popUpShowsTheButtonsAskedForAndReportsThePress()
	{
		MassAndroidActivity activity = Engine.start();
		// The id 3 comes first, then the title and message, then three flag and label pairs for
		// the negative, positive and neutral buttons. Presses report 0, 1 and 2 in that order.
		activity.glView.androidStartPopUp(3, "Quit?", "The game is saved.", true, "No", true, "Yes", true, "Rate");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Quit?", shadowOf(dialog).getTitle().toString());
		assertEquals("The game is saved.", shadowOf(dialog).getMessage().toString());
		assertEquals("Rate", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		assertEquals("[nativePopUpButton(3, 0), nativePopUpButton(3, 1), nativePopUpButton(3, 2)]", Engine.callsUntil("nativePopUpButton(3, 2)").toString());

		activity.glView.androidStartPopUp(4, "Saved", "", false, "", true, "OK", false, "");
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		// A false flag for the first pair leaves the negative button hidden.
		assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
	}

	@Test
	public void indicatorUrlOrientationAndOnlineState()
	{
		MassAndroidActivity activity = Engine.start();
		View indicator = activity.findViewById(R.id.loading_indicator);
		activity.glView.androidShowLoadingIndicator();
		assertEquals(View.VISIBLE, indicator.getVisibility());
		activity.glView.androidHideLoadingIndicator();
		assertEquals(View.GONE, indicator.getVisibility());

		activity.glView.androidOpenUrl("https://example.com/news");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://example.com/news", intent.getDataString());

		activity.glView.androidChangeOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());

		assertTrue(activity.glView.androidIsOnline());
		// With no active network, androidIsOnline reports false.
		shadowOf((ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertFalse(activity.glView.androidIsOnline());
	}

	@Test
	public void gameDataFilesAreCopiedFromTheAssets() throws Exception
	{
		MassAndroidActivity activity = Engine.start();
		assertFalse(activity.glView.androidCheckResource("0.mp"));
		activity.glView.androidCheckResourceFile("0.mp");
		// The copy shows a dialog with the first-time title, which is closed again once the copy
		// is done.
		assertEquals(activity.getString(R.string.load_resources_first_time_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertTrue(activity.glView.androidCheckResource("0.mp"));
		byte[] asset = activity.getAssets().open("0.mp").readAllBytes();
		// ISO-8859-1 maps each byte to one character, so comparing the strings compares the bytes
		// exactly.
		assertEquals(new String(asset, "ISO-8859-1"), new String(Files.readAllBytes(new File(MassAndroidActivity.assetsDirectory + "0.mp").toPath()), "ISO-8859-1"));

		activity.glView.androidCheckResourceFile("missing.mp");
		// An asset that does not exist shows the copy-error message and leaves no file behind.
		assertEquals(activity.getString(R.string.load_resources_copy_file_error_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertFalse(activity.glView.androidCheckResource("missing.mp"));
	}
}
