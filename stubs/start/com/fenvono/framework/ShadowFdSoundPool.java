package com.fenvono.framework;

import android.media.SoundPool;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;

import java.io.FileDescriptor;

/**
 * Stands in for the host's SoundPool decoder where Robolectric's shadow has none: a load of a
 * file's byte range gets a new sound id, as Robolectric's load of a path does.
 */
@Implements(SoundPool.class)
public class ShadowFdSoundPool extends ShadowSoundPool
{
	@Implementation
	protected int load(FileDescriptor fd, long offset, long length, int priority)
	{
		return load(fd + "@" + offset + "+" + length, priority);
	}
}
