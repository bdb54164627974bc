/*
 * Plays audio in two ways: one looping background track through a MediaPlayer, and short sounds
 * through a SoundPool whose play streams are tracked in a map of MassStream records. The track and
 * the sounds are read from byte ranges inside files named assetsDirectory + folder id + ".mp".
 * initSounds must run before the other methods, because it creates the SoundPool, the maps and the
 * theme player; cleanup releases them again. Every public method is synchronized on this object,
 * while the pool and maps are static and shared by all instances.
 */
package com.fenvono.framework;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import java.io.FileInputStream;
import java.util.HashMap;

public class MassAudio {
	/**
	 * Bookkeeping for one SoundPool stream. state_ mirrors the last action applied, and time_
	 * counts played milliseconds (-1 for looped streams, which are never timed). duration_ is the
	 * sound's length in milliseconds, and lastUpdate_ is the wall-clock stamp of the previous
	 * timing update, or -1 when there is none.
	 */
	public class MassStream {
		public PlayerState state_ = PlayerState.NONE;//pause,play,stop,state
		public long lastUpdate_ = -1;
		public int time_ = 0;
		public int duration_ = 0;
	}
	
	/**
	 * Pairs the theme MediaPlayer with the folder and resource ids it was set up for, plus a
	 * PlayerState mirror. The play, action and volume methods check these fields before touching
	 * the player.
	 */
	public class MassMediaPlayer {
		public MediaPlayer mediaPlayer_ = new MediaPlayer();
		public boolean isPrepared_;
		public boolean isStarted_;
		public int folderId_;
		public int resId_;
		public PlayerState state_;
		
		public MassMediaPlayer()
		{
			mediaPlayer_.reset();
			isPrepared_ = false;
			isStarted_ = false;
			folderId_ = -1;
			resId_ = -1;
			state_ = PlayerState.NONE;
		}
	}
	
	/**
	 * MediaPlayer lifecycle stages, tracked by hand because the code checks these fields rather
	 * than querying the player; NONE means no stage has been set yet.
	 */
	enum PlayerState
	{
		NONE,
		IDLE,
		INITIALIZED,
		PREPARING,
		PREPARED,
		STARTED,
		PAUSED,
		STOPPED,
		PLAYBACK_COMPLETED
	}

	//main
	private static Context mContext;
    private Handler mHandler = new Handler();
    
    //android sounds
    private static SoundPool mSoundPool;
    private static AudioManager mAudioManager;
    
    //theme
    private MassMediaPlayer themePlayer_;
    
    //android sound management
    private static HashMap<Integer, MassStream> mSoundPoolStream_;//HashMap can't have key of type int but needs Integer
    private static HashMap<Integer, Integer> mSoundPoolSoundDuration_;//HashMap can't have key of type int but needs Integer
    
    //helper
    private int soundsNumberMax_;
	/**
	 * True by default, and false only while androidThemePlayerSetVolume is applying a volume.
	 */
	boolean setVolumeReady_;
	
	private boolean useSoundPoolListener_;
	
	//used only to read the duration of a sound before loading it into the SoundPool
	MediaPlayer soundDurationMediaPlayer_;
	
	String assetsDirectory;
    
    public MassAudio(MassAndroidActivity activity){
    	if (Build.VERSION.SDK_INT < 8)
    		useSoundPoolListener_ = false;
    	else
    		useSoundPoolListener_ = false;
		
    	assetsDirectory = MassAndroidActivity.assetsDirectory;
    	
	    setVolumeReady_ = true;
    	// nativeCreateAudio is called last, once assetsDirectory and setVolumeReady_ are set.
    	nativeCreateAudio();
    }
    
    public synchronized void onAppPause()
    {
    	//not used for now
    }
    
    public synchronized void onAppUnpause()
    {
    	//not used for now
    }

    /**
     * _size bounds how many SoundPool streams can play at once. A second call replaces the pool,
     * maps and players with new ones, so sound ids and stream records from the old pool no longer
     * match.
     */
    public synchronized void initSounds(Context theContext, int _size)
    {
        mContext = theContext;
        
        soundsNumberMax_ = _size;
        
        //themePlayer_ create and init memory
        themePlayer_ = new MassMediaPlayer();
        soundDurationMediaPlayer_ = new MediaPlayer();
        
        mSoundPool = new SoundPool(soundsNumberMax_, AudioManager.STREAM_MUSIC, 0);
        mSoundPoolSoundDuration_ = new HashMap<Integer, Integer>(); 
        mSoundPoolStream_ = new HashMap<Integer, MassStream>();
    }
    
    private native void nativeCreateAudio();

    public synchronized void androidThemePlayerPlay(int idfolder, int idres, long headeroffset, long headerdataSize, float volume)
    {
    		// The track is rebuilt when a delete action has reset it (state IDLE) or when a
    		// different folder or resource is requested. Replaying the current non-idle track
    		// leaves it running and ignores the new volume.
    		if((themePlayer_.state_ == PlayerState.IDLE) ||
    			themePlayer_.folderId_ != idfolder ||
    			themePlayer_.resId_ != idres)
    		{
                // The old player is released and replaced rather than reused.
                themePlayer_.mediaPlayer_.release();
                themePlayer_.mediaPlayer_ = null;
                
                themePlayer_.mediaPlayer_ = new MediaPlayer();
                
                System.gc();
            
                FileInputStream in = null;
    			//try to play sound
    	        try {
    	        
    	            in = new FileInputStream(assetsDirectory + idfolder + ".mp");
    	        
                    // The ids are recorded before setup can fail. state_ then advances step by
                    // step, so after an exception it holds the last stage reached, and the catch
                    // clears folderId_ so that the next play call rebuilds the track.
                    themePlayer_.folderId_ = idfolder;
                    themePlayer_.resId_ = idres;
                    themePlayer_.isPrepared_ = false;
                    themePlayer_.isStarted_ = false;
                    themePlayer_.state_ = PlayerState.NONE;
                
                    themePlayer_.mediaPlayer_.reset();
                    themePlayer_.state_ = PlayerState.IDLE;
                
                    // Only headerdataSize bytes starting at headeroffset are played, so several
                    // sounds can share one .mp file. idres never appears in the path and only
                    // serves to tell tracks apart.
                    themePlayer_.mediaPlayer_.setDataSource(in.getFD(), headeroffset, headerdataSize);
                    themePlayer_.state_ = PlayerState.INITIALIZED;

                    themePlayer_.mediaPlayer_.setDisplay(null);
                
                    themePlayer_.mediaPlayer_.setLooping(true);
                    themePlayer_.mediaPlayer_.setVolume(volume, volume);
                 
                    // The file stream is closed once setDataSource has taken its descriptor,
                    // before the player is prepared.
                    if(in != null)
                    {
                        in.close();
                        in = null;
                    }
                
                    themePlayer_.mediaPlayer_.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    themePlayer_.state_ = PlayerState.PREPARING;
                    // prepare() is synchronous, so this call blocks until the data is ready; start
                    // then begins endless looped playback.
                    themePlayer_.mediaPlayer_.prepare();
                    themePlayer_.state_ = PlayerState.PREPARED;
                    themePlayer_.mediaPlayer_.start();
                    themePlayer_.state_ = PlayerState.STARTED;

                    themePlayer_.isPrepared_ = true;
                    themePlayer_.isStarted_ = true;
    	        }
    	        catch(Exception e) {
    	            // While folderId_ is -1, the pause and resume actions ignore this player.
    	            themePlayer_.folderId_ = -1;
    	            if (in != null) {
    	                try {
    	                    in.close();
    	                } catch (Exception e1) {}
    	             }
    	        }
    		}
    }
    
    /**
     * Type 0 resets the player to IDLE and sets folderId_ to -1, which blocks pause and resume and
     * makes the next play call rebuild the track. Type 1 acts only on a STARTED track, type 2 only
     * on a PAUSED one, and other values do nothing.
     */
    public synchronized void androidThemePlayerAction(int type)
    {
        //0 delete
        //1 pause
        //2 resume
        if(themePlayer_ != null)
        {
            if(type == 0)//delete
            {
                themePlayer_.state_ = PlayerState.NONE;
            	themePlayer_.folderId_ = -1;
                
                themePlayer_.mediaPlayer_.reset();
                themePlayer_.state_ = PlayerState.IDLE;
            }
            else if(type == 1)//pause
            {
                if((themePlayer_.folderId_ >= 0) &&
                   (themePlayer_.state_ == PlayerState.STARTED))
                {
                    themePlayer_.mediaPlayer_.pause();
                    
                    themePlayer_.state_ = PlayerState.PAUSED;
                }
            }
            else if(type == 2)//resume
            {
                if((themePlayer_.folderId_ >= 0) && 
                   (themePlayer_.state_ == PlayerState.PAUSED))
                {
                    themePlayer_.mediaPlayer_.start();
                    
                    themePlayer_.state_ = PlayerState.STARTED;
                }
            }
        }
    }
    
    public synchronized void androidThemePlayerSetVolume(float volume)
    {
    	// Volume is applied only while the track is STARTED; a paused or idle track keeps its
    	// earlier volume.
    	if(setVolumeReady_)
    	{
        	setVolumeReady_ = false;
        	
    		if((themePlayer_ != null) && (themePlayer_.state_ == PlayerState.STARTED))
    		{
    			themePlayer_.mediaPlayer_.setVolume(volume, volume);
    		}
    		setVolumeReady_ = true;
    	}
    }
    
    /**
     * Returns the SoundPool sound id for the byte range, or -1 if opening, measuring or loading
     * throws. The range is first prepared in a throwaway MediaPlayer to read its duration in
     * milliseconds, which is stored under the sound id for stream timing.
     */
    public synchronized int androidSoundManagerLoad(int idfolder, long headeroffset, long headerdataSize)
    {
    	int _soundId = -1;
    	
    	FileInputStream in = null;
        try
        {

            in = new FileInputStream(assetsDirectory + idfolder + ".mp");
            
            if (soundDurationMediaPlayer_ == null)
            	soundDurationMediaPlayer_ = new MediaPlayer();
            
            soundDurationMediaPlayer_.reset();
            soundDurationMediaPlayer_.setDataSource(in.getFD(), headeroffset, headerdataSize);
            soundDurationMediaPlayer_.prepare();
            
            int duration = soundDurationMediaPlayer_.getDuration();
        
            // The measuring player is released and nulled each time, so the null check above
            // creates a new one on every load.
            soundDurationMediaPlayer_.release();
            soundDurationMediaPlayer_ = null;
            
            // The same open descriptor and byte range are handed to the pool at priority 1.
            _soundId = mSoundPool.load(in.getFD(), headeroffset, headerdataSize, 1);
            
            mSoundPoolSoundDuration_.put(_soundId, duration);

            if(in != null)
            	in.close();
        }
        catch(Exception e) {
            Log.v("MassAndroid", "Exception loading sound file: folder: " + idfolder + " " + e.toString());
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e1) {}
            }
        }
        
        return _soundId;
    }
    
    public synchronized void androidSoundManagerUnload(int _soundId)
    {
    	if(mSoundPool != null)
        {
            mSoundPool.unload(_soundId);
        }
    }
    
    /**
     * Returns the new stream id, or 0 when _soundId is not positive or every attempt fails.
     * SoundPool.play returns 0 on failure, so play is retried up to 1000000 times in a tight loop.
     */
    public synchronized int androidSoundManagerInit(int _soundId, boolean looped, float _volumeLeft, float _volumeRight)
    {
    	int _streamId = 0;
    	
    	if(_soundId > 0)
    	{
        	int i = 0;
        	while(i < 1000000)
        	{
        		// The stream starts silent so nothing is heard before the real volume is set. A
        		// loop value of -1 repeats forever, and 0 plays once.
        		_streamId = mSoundPool.play(_soundId, 0.0f, 0.0f, 1, looped?-1:0, 1.0f);
        		if(_streamId != 0)
        		{
        			// A looped stream is paused at once and recorded as PAUSED, waiting for action
        			// 0. A one-shot stream keeps playing and is recorded as STARTED.
        			if(looped)
        				mSoundPool.pause(_streamId);
        			
        			mSoundPool.setVolume(_streamId, _volumeLeft, _volumeRight);
        			
        			MassStream _massStream = new MassStream();
        			Integer _duration = mSoundPoolSoundDuration_.get(_soundId);
        			// A sound with no stored duration gets 0, so its stream counts as finished on
        			// the first timed update that sees any elapsed time.
        			int _dur = 0;
        			if(_duration != null)
        				_dur = _duration;
        			
        			_massStream.duration_ = _dur;
        			// time_ of -1 marks a looped stream, which androidSoundManagerUpdate never
        			// times.
        			_massStream.time_ = looped?-1:0;
        			_massStream.state_ = PlayerState.PAUSED;
        			
        			if(!looped)
        				_massStream.state_ = PlayerState.STARTED;
        			
            		mSoundPoolStream_.put(_streamId, _massStream);
        			
        			break;
        		}
        		++i;
        	}
    	}
    	return _streamId;
    }
    
    /**
     * Stops the stream unless it is already STOPPED, then removes its record either way; ids of 0
     * and below are ignored.
     */
    public synchronized void androidSoundManagerDelete(int _streamId)
    {
    	if(_streamId > 0)
    	{
    		MassStream _massStream = mSoundPoolStream_.get(_streamId);
    		
    		if(_massStream == null || _massStream.state_ != PlayerState.STOPPED)
    		{
        		try {
    				// Silencing the stream and turning off looping before stop keeps it quiet even
    				// if stop throws.
    				mSoundPool.setVolume(_streamId, 0.0f, 0.0f);		
    				mSoundPool.setLoop(_streamId, 0);
    				mSoundPool.stop(_streamId);
        		} catch (Exception e) {
        			//anything can happen here
        			//SoundPool can throw exception
        		}
        		
        		mSoundPoolStream_.remove(_streamId);
    		}
    		else
    		{
    			mSoundPoolStream_.remove(_streamId);
    		}
    	}
    }
    
    //compute the remaining time of stream
    public synchronized boolean androidSoundManagerUpdate(int _streamId)
    {
    	// Returns true while the stream still counts as playing: it is tracked, not STOPPED, and
    	// its play time has not passed its duration. Example with duration 500: calls at 1000,
    	// 1300 and 1600 ms first record the stamp, then add 300 (true), then reach 600 > 500
    	// (false).
    	boolean result = false;
        if(_streamId > 0)
        {
            MassStream _massStream = mSoundPoolStream_.get(_streamId);
            if(_massStream != null)
            {
                long _lastUpdate = _massStream.lastUpdate_;
                
                if(_massStream.state_ != PlayerState.STOPPED)
                {
	            	// Only STARTED one-shot streams accumulate time. The first call after a start
	            	// or a pause only records the stamp, because lastUpdate_ is -1.
	            	if((_massStream.state_ == PlayerState.STARTED) && (_massStream.time_ >= 0))
		            {
	            		_massStream.lastUpdate_ = System.currentTimeMillis();
		                if(_lastUpdate > 0)
		                {
			                _massStream.time_ = _massStream.time_ + (int)(_massStream.lastUpdate_ -_lastUpdate);
			                
			                if(_massStream.time_ > _massStream.duration_)
			                {
			                	// The stream is not marked STOPPED here, but time_ only grows, so
			                	// later calls keep returning false.
			                	return result;
			                }
		                }
		            }
	            	else
	            	{
	            		// Paused and looped streams drop the stamp, so time spent paused is never
	            		// counted.
	            		_massStream.lastUpdate_ = -1;
	            	}
	            	result = true;
                }
            }
        }
        return result;
    }
    
    //0 play
    //10 pause
    //20 stop
    public synchronized void androidSoundManagerAction(int _streamId, int type)
    {
        // Unknown or non-positive stream ids are ignored, and an action matching the current state
        // is skipped.
        if(_streamId > 0)
        {
        	MassStream _massStream = mSoundPoolStream_.get(_streamId);
            if(_massStream != null)
            {
		        if(type == 0)
		        {
		        	if(_massStream.state_ != PlayerState.STARTED)
		        	{
		        		_massStream.state_ = PlayerState.STARTED;
		        		
		        		mSoundPool.resume(_streamId);
		        	}
		        }
		        else if(type == 10)
		        {
		            if(_massStream.state_ != PlayerState.PAUSED)
		            {
		            	mSoundPool.pause(_streamId);
		            	
		            	_massStream.state_ = PlayerState.PAUSED;
		                _massStream.lastUpdate_ = -1;
		            }
		        }
		        else if(type == 20)
		        {
		            if(_massStream.state_ != PlayerState.STOPPED)
		            {
		            	// The state is set before the SoundPool calls, so the stream reads as
		            	// stopped even if they throw. Its record stays until
		            	// androidSoundManagerDelete.
		            	_massStream.state_ = PlayerState.STOPPED;
		                _massStream.lastUpdate_ = -1;
		                
		                try {
		    				mSoundPool.setVolume(_streamId, 0.0f, 0.0f);
		    				mSoundPool.setLoop(_streamId, 0);
		    				mSoundPool.stop(_streamId);
		        		} catch (Exception e) {
		        			//anything can happen here
		        			//SoundPool can throw exception
		        		}
		            }
		        }
            }
        }
    }
    
    public synchronized void androidSoundManagerSetVolume(int _streamId, float _volumeLeft, float _volumeRight)
    {
    	if(_streamId > 0)
    	{
    		// Applies the volume directly to the pool without consulting the stream map.
    		mSoundPool.setVolume(_streamId, _volumeLeft, _volumeRight);
    	}
    }
    
    /**
     * Releases the pool, the theme player and the measuring player, and nulls each one. initSounds
     * must run again before loading or playing.
     */
    public synchronized void cleanup()
    {
        if(mSoundPool != null)
        {
        	mSoundPool.release();
        	mSoundPool = null;
        }
        
        if(themePlayer_ != null)
        {
        	themePlayer_.folderId_ = -1;
        	
        	themePlayer_.mediaPlayer_.release();
        	themePlayer_.mediaPlayer_ = null;
        	
        	themePlayer_ = null;
        }
        
        if (soundDurationMediaPlayer_ != null)
        {
        	soundDurationMediaPlayer_.release();
        	soundDurationMediaPlayer_ = null;
        }
    }

}
