/*
 * Builds the activity through Robolectric's full setup and checks the order in which lifecycle
 * steps reach the engine, and that the GL view is the layout's first child with the loading
 * indicator second.
 */
package com.fenvono.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.fenvono.shiesen.hd.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest
{
	@Test
	public void startRunsTheLifecycleThroughTheEngine()
	{
		ActivityController<MassAndroidActivity> controller = Robolectric.buildActivity(MassAndroidActivity.class).setup();
		MassAndroidActivity activity = controller.get();
		assertEquals("[nativeCreateAudio(), nativeCreateView(), nativeResume()]", Engine.calls().toString());

		ViewGroup layout = activity.findViewById(R.id.layout_main);
		assertTrue(layout.getChildAt(0) instanceof MassGLSurfaceView);
		assertEquals(R.id.loading_indicator, layout.getChildAt(1).getId());

		// The renderer is called directly with a null GL object and a 1136x640 surface. The second
		// expectation lists only the steps after the first read.
		activity.glView.mRenderer.onSurfaceChanged(null, 1136, 640);
		activity.glView.mRenderer.onDrawFrame(null);
		controller.pause().resume();
		assertEquals("[nativeSurfaceChanged(1136, 640), nativeDrawFrame(), nativePause(), nativeResume()]", Engine.calls().toString());
	}
}
