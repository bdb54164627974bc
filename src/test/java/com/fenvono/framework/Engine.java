package com.fenvono.framework;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads what the engine stand-in logged since the last read.
 */
final class Engine
{
	/**
	 * Starts the activity as the launcher does, and forgets what the engine got on the way.
	 */
	static MassAndroidActivity start()
	{
		MassAndroidActivity activity = Robolectric.setupActivity(MassAndroidActivity.class);
		calls();
		return activity;
	}

	static List<String> calls()
	{
		List<String> calls = new ArrayList<String>();
		for(ShadowLog.LogItem item : ShadowLog.getLogsForTag("MassEngine"))
			calls.add(item.msg);
		ShadowLog.reset();
		return calls;
	}

	static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Runs the main looper until the engine got a call that starts with the prefix, for work that
	 * another thread hands back; then reads as calls() does.
	 */
	static List<String> callsUntil(String prefix)
	{
		for(int i = 0; i < 1000; i++)
		{
			idle();
			for(ShadowLog.LogItem item : ShadowLog.getLogsForTag("MassEngine"))
				if(item.msg.startsWith(prefix))
					return calls();
			try
			{
				Thread.sleep(10);
			}
			catch(InterruptedException ex)
			{
			}
		}
		fail("the engine got no " + prefix + " but " + calls());
		return null;
	}
}
