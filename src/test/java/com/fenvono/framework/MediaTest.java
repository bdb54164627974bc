/*
 * Tests check MassAudio's theme-music player and sound manager, and bitmap decoding through
 * MassGLSurfaceView, under Robolectric. Before each test the shadow media player is set so every
 * source lasts 300 ms, and the engine is started. A 4096-byte zero-filled file "5.mp" is also
 * written into the assets directory, so calls naming 5 find a file while 6 does not. The theme
 * player is read by reflection on the themePlayer_ field. The sound tests time their checks with
 * real sleeps against the 300 ms duration.
 */
package com.fenvono.framework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.media.MediaPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MediaTest
{
	MassGLSurfaceView view_;
	MassAudio audio_;

	@Before
	public void start() throws Exception
	{
		// The host's decoder: every data source plays 0.3 s.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(300, 0));
		view_ = Engine.start().glView;
		audio_ = view_.massAudio_;
		// Only "5.mp" is created. The -1 load in soundRules and the play of 6 in themeRules rely
		// on "6.mp" not existing.
		File pack = new File(MassAndroidActivity.assetsDirectory + "5.mp");
		pack.getParentFile().mkdirs();
		Files.write(pack.toPath(), new byte[4096]);
	}

	MediaPlayer theme() throws Exception
	{
		// getDeclaredField with setAccessible lets the test reach the field whatever its access
		// modifier.
		java.lang.reflect.Field field = MassAudio.class.getDeclaredField("themePlayer_");
		field.setAccessible(true);
		return ((MassAudio.MassMediaPlayer)field.get(audio_)).mediaPlayer_;
	}

	@Test
	public void themeMusicPlaysPausesResumesAndStops() throws Exception
	{
		audio_.androidThemePlayerPlay(5, 1, 100, 2000, 0.5f);
		MediaPlayer player = theme();
		assertTrue(player.isPlaying());
		assertTrue(player.isLooping());
		assertEquals(0.5f, shadowOf(player).getLeftVolume(), 0);
		audio_.androidThemePlayerSetVolume(0.25f);
		assertEquals(0.25f, shadowOf(player).getRightVolume(), 0);
		// The action codes checked here are 1 to pause, 2 to resume and 0 to stop. A stopped
		// player is back in the shadow's IDLE state.
		audio_.androidThemePlayerAction(1);
		assertFalse(player.isPlaying());
		audio_.androidThemePlayerAction(2);
		assertTrue(player.isPlaying());
		audio_.androidThemePlayerAction(0);
		assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(player).getState());
	}

	@Test
	public void themeRules() throws Exception
	{
		audio_.androidThemePlayerPlay(5, 1, 100, 2000, 1.0f);
		MediaPlayer player = theme();
		audio_.androidThemePlayerPlay(5, 1, 100, 2000, 1.0f);
		// Playing the same theme again while it plays keeps the same MediaPlayer instead of
		// building a new one.
		assertSame(player, theme());
		audio_.androidThemePlayerAction(0);
		audio_.androidThemePlayerPlay(5, 1, 100, 2000, 1.0f);
		// After a stop (action 0), the same play call builds a fresh player.
		assertNotSame(player, theme());
		assertTrue(theme().isPlaying());
		audio_.androidThemePlayerPlay(6, 1, 100, 2000, 1.0f);
		// Playing the missing 6 and then 5 again must still end with a playing theme.
		audio_.androidThemePlayerPlay(5, 1, 100, 2000, 1.0f);
		assertTrue(theme().isPlaying());
	}

	@Test
	public void soundEffectsLoadPlayAndRunForTheirDuration() throws Exception
	{
		int sound = audio_.androidSoundManagerLoad(5, 0, 1000);
		assertTrue(sound > 0);
		int stream = audio_.androidSoundManagerInit(sound, false, 1.0f, 1.0f);
		assertTrue(stream > 0);
		audio_.androidSoundManagerSetVolume(stream, 0.5f, 0.5f);
		assertTrue(audio_.androidSoundManagerUpdate(stream));
		// 50 ms is well inside the 300 ms duration, so the stream still counts as running.
		Thread.sleep(50);
		assertTrue(audio_.androidSoundManagerUpdate(stream));
		// After about 350 ms in total the 300 ms duration has passed, and update reports the
		// stream as done.
		Thread.sleep(300);
		assertFalse(audio_.androidSoundManagerUpdate(stream));

		audio_.androidSoundManagerDelete(stream);
		// A deleted stream also reports false from update.
		assertFalse(audio_.androidSoundManagerUpdate(stream));
		audio_.androidSoundManagerUnload(sound);
	}

	@Test
	public void soundRules() throws Exception
	{
		assertEquals(-1, audio_.androidSoundManagerLoad(6, 0, 1000));

		int stream = audio_.androidSoundManagerInit(audio_.androidSoundManagerLoad(5, 0, 1000), false, 1.0f, 1.0f);
		audio_.androidSoundManagerUpdate(stream);
		// Paused time does not count.
		audio_.androidSoundManagerAction(stream, 10);
		// 400 ms is longer than the whole 300 ms sound. Update returns true only because the time
		// spent paused by action 10 is not counted.
		Thread.sleep(400);
		assertTrue(audio_.androidSoundManagerUpdate(stream));
		audio_.androidSoundManagerAction(stream, 0);
		audio_.androidSoundManagerUpdate(stream);
		Thread.sleep(50);
		assertTrue(audio_.androidSoundManagerUpdate(stream));
		// Action 0 resumes the stream, and action 20 ends it at once, with no wait for its
		// duration.
		audio_.androidSoundManagerAction(stream, 20);
		assertFalse(audio_.androidSoundManagerUpdate(stream));
	}

	@Test
	public void bitmapsAreDecodedAndReadRowByRow()
	{
		Bitmap image = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
		// The pixels are in row order, three per row: red, green, blue, then white, black, grey.
		int[] pixels = { 0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0xFFFFFFFF, 0xFF000000, 0xFF808080 };
		image.setPixels(pixels, 0, 3, 0, 0, 3, 2);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.PNG, 100, png);

		Bitmap bitmap = view_.androidBitmapLoad(png.toByteArray(), png.size());
		assertEquals(3, view_.androidBitmapGetWidth(bitmap));
		assertEquals(2, view_.androidBitmapGetHeight(bitmap));
		// PNG is lossless, so the ARGB ints must come back exactly, in the same row order.
		assertArrayEquals(pixels, view_.androidBitmapGetPixels(bitmap));
		view_.androidBitmapClose(bitmap);
		// androidBitmapClose recycles the bitmap.
		assertTrue(bitmap.isRecycled());
	}
}
