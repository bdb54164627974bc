/*
 * Robolectric tests of input: multi-touch scaled from screen pixels to the surface, the touch
 * rules, touches after a rotation, pad and back keys on an Xperia Play and other devices, and
 * accelerometer readings while resumed and paused.
 */
package com.fenvono.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class InputTest
{
	/**
	 * Sets the model name before the activity is built, since onCreate reads it once.
	 */
	ActivityController<MassAndroidActivity> start(String model)
	{
		ShadowBuild.setModel(model);
		// At mdpi a dp is a pixel, so the screen is 1920x1080 pixels; its short side of 1080 is
		// not below 640, which selects the 1136x640 surface.
		RuntimeEnvironment.setQualifiers("w1920dp-h1080dp-land-mdpi");
		// Adds an accelerometer so that onResume has a sensor to register with.
		shadowOf(sensorManager()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		ActivityController<MassAndroidActivity> controller = Robolectric.buildActivity(MassAndroidActivity.class).setup();
		// Drops the engine calls made while the activity started.
		Engine.calls();
		return controller;
	}

	static SensorManager sensorManager()
	{
		return (SensorManager)RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
	}

	/**
	 * idXY holds each pointer's id, x and y.
	 */
	static MotionEvent touch(int action, float... idXY)
	{
		// Every three values make one pointer, so nine values give three pointers.
		int count = idXY.length / 3;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for(int i = 0; i < count; i++)
		{
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = (int)idXY[3 * i];
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = idXY[3 * i + 1];
			coords[i].y = idXY[3 * i + 2];
		}
		long now = SystemClock.uptimeMillis();
		return MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void fingersOnTheViewReachTheEngineInSurfaceSpace()
	{
		MassAndroidActivity activity = start("Pixel").get();
		// Puts pointer index 1 into the action's index bits, so the pointer-down refers to the
		// second pointer, id 1.
		int secondPointer = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		activity.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 960, 540));
		activity.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | secondPointer, 0, 960, 540, 1, 480, 270));
		activity.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 960, 540, 1, 960, 1080));
		// With no index bits the pointer-up refers to index 0, so pointer id 0 lifts first.
		activity.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP, 0, 960, 540, 1, 960, 1080));
		activity.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 1, 960, 1080));
		// Example: x 960 of 1920 scales by 1136/1920 to 568, and y 540 of 1080 by 640/1080 to 320;
		// y 1080 gives 640.
		assertEquals("[nativeTouchBegun(0, 568.0, 320.0), nativeTouchBegun(1, 284.0, 160.0), "
				+ "nativeTouchMoved(0, 568.0, 320.0), nativeTouchMoved(1, 568.0, 640.0), "
				+ "nativeTouchEnded(0, 568.0, 320.0), nativeTouchEnded(1, 568.0, 640.0)]", Engine.calls().toString());
	}

	@Test
	public void touchRules()
	{
		// The screen's centre, 960 and 540, maps to 568 and 320.
		MassGLSurfaceView view = start("Pixel").get().glView;
		// A repeated down at the same place is dropped.
		view.setTouch(0, MassGLSurfaceView.AndroidTouchState.DOWN, 960, 540);
		view.setTouch(0, MassGLSurfaceView.AndroidTouchState.DOWN, 960, 540);
		// A second down elsewhere on a live slot cancels the old touch first.
		view.setTouch(0, MassGLSurfaceView.AndroidTouchState.DOWN, 480, 270);
		// A move with no begun touch sends a begin first.
		view.setTouch(2, MassGLSurfaceView.AndroidTouchState.MOVE, 960, 540);
		// Ids of 16 and up are dropped.
		view.setTouch(16, MassGLSurfaceView.AndroidTouchState.DOWN, 960, 540);
		assertEquals("[nativeTouchBegun(0, 568.0, 320.0), nativeTouchCancelled(0, 568.0, 320.0), "
				+ "nativeTouchBegun(0, 284.0, 160.0), nativeTouchBegun(2, 568.0, 320.0), nativeTouchMoved(2, 568.0, 320.0)]",
				Engine.calls().toString());
	}

	@Test
	public void afterARotationTouchesFollowTheNewScreen()
	{
		// A short side of 320 is below 640, so this screen uses the 852x480 surface.
		RuntimeEnvironment.setQualifiers("w320dp-h470dp-port-mdpi");
		ActivityController<MassAndroidActivity> controller = Robolectric.buildActivity(MassAndroidActivity.class).setup();
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
		MassGLSurfaceView view = controller.get().glView;
		Engine.calls();
		// The bottom-right corner of the 470x320 screen is that of the 852x480 surface.
		view.setTouch(0, MassGLSurfaceView.AndroidTouchState.DOWN, 470, 320);
		assertEquals("[nativeTouchBegun(0, 852.0, 480.0)]", Engine.calls().toString());
		// renderH follows the rotation to the new height of 320.
		assertEquals(320, view.androidGetHeight(), 0);
	}

	@Test
	public void padKeysOnAnXperiaPlayReachTheEngineAndBackLeaves()
	{
		// The model name starts with R800, so the activity treats the device as an Xperia Play and
		// gives glView the focus.
		MassAndroidActivity activity = start("R800i").get();
		int[] keys = { KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_BUTTON_X, KeyEvent.KEYCODE_BUTTON_L1, KeyEvent.KEYCODE_BUTTON_START };
		for(int key : keys)
		{
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
			// A held key repeats its down: the engine gets it once.
			activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, key, 1));
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
		}
		// A back press with Alt held reaches the engine as a key.
		activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0, KeyEvent.META_ALT_ON));
		activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0, KeyEvent.META_ALT_ON));
		assertEquals("[nativeKeyDown(38), nativeKeyUp(38), nativeKeyDown(88), nativeKeyUp(88), nativeKeyDown(122), nativeKeyUp(122), "
				+ "nativeKeyDown(8), nativeKeyUp(8), nativeKeyDown(79), nativeKeyUp(79)]", Engine.calls().toString());

		// A plain back press is not passed to the engine and finishes the activity.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void padKeysElsewhereAreLeftToTheActivity()
	{
		MassAndroidActivity activity = start("Pixel").get();
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_X));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_X));
		assertEquals("[]", Engine.calls().toString());
	}

	@Test
	public void accelerometerReadingsReachTheEngineWhileResumed()
	{
		ActivityController<MassAndroidActivity> controller = start("Pixel");
		Sensor accelerometer = sensorManager().getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// The engine reports each value with two decimals.
		shadowOf(sensorManager()).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 0.5f, -9.81f, 1 }).build());
		assertEquals("[nativeAccelerate(0.50, -9.81, 1.00)]", Engine.calls().toString());

		// The pause unregisters the listener; reading the calls here drops those that the pause
		// made.
		controller.pause();
		Engine.calls();
		shadowOf(sensorManager()).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 1, 2, 3 }).build());
		assertEquals("[]", Engine.calls().toString());
	}
}
