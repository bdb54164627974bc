package com.fenvono.framework;

import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads what the engine stand-in logged since the last read.
 */
final class Engine
{
	static List<String> calls()
	{
		List<String> calls = new ArrayList<String>();
		for(ShadowLog.LogItem item : ShadowLog.getLogsForTag("MassEngine"))
			calls.add(item.msg);
		ShadowLog.reset();
		return calls;
	}
}
