package com.fenvono.framework;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the game in Robolectric as Android's launcher and GL thread would, and prints what the
 * engine stand-in got: `mvn -q test -Dtest=GameStart`. Its name keeps it out of `mvn test`.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart
{
	@Test
	public void start()
	{
		ShadowLog.stream = System.out;
		ActivityController<MassAndroidActivity> controller = Robolectric.buildActivity(MassAndroidActivity.class).setup();
		controller.windowFocusChanged(true);

		// Under Robolectric the GL thread never calls the renderer: give it the surface that
		// setViewScale fixed, as the screen's size turned into the surface's space.
		MassGLSurfaceView view = controller.get().glView;
		view.mRenderer.onSurfaceCreated(null, null);
		view.mRenderer.onSurfaceChanged(null, Math.round(view.getWidth() * view.screenScaleX_), Math.round(view.getHeight() * view.screenScaleY_));
		for(int frame = 0; frame < 3; frame++)
			view.mRenderer.onDrawFrame(null);

		controller.pause().resume();
		controller.pause().stop().destroy();
	}
}
