/*
 * Plays game audio through one process-wide instance: short effects go through a two-stream
 * SoundPool keyed by string, and background music through a single MediaPlayer. An effect must be
 * registered with loadSoundWithKey before playSound or playSoundWithKey can play it. Loads are
 * issued one at a time, and later requests wait in a queue that onLoadComplete drains. playSound
 * records each key's stream so stopSoundWithKey, stopAllSounds and stopAllLoopingSounds can stop
 * it later. Music keys only map to asset file names, which are opened each time playMusicWithKey
 * runs.
 */
package com.calranor.rawwar;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class SoundManager implements SoundPool.OnLoadCompleteListener, MediaPlayer.OnCompletionListener{
	
	/**
	 * Caps how many effect streams the SoundPool mixes at once.
	 */
	private final int MAX_STREAMS					= 2;
	private final int STREAM_MUSIC					= AudioManager.STREAM_MUSIC;
	
	private SoundPool m_fxSoundPool;
	private MediaPlayer m_musicPlayer;
	/**
	 * Maps a music key to "fileName.type"; nothing is opened until playMusicWithKey.
	 */
	private HashMap<String, String> m_musicLibrary;
	/**
	 * Maps a sound key to the SoundPool sample ID returned by load, which play needs.
	 */
	private HashMap<String, Integer> m_soundLibrary;
	/**
	 * Holds only the most recent stream per key, as recorded by playSound; streams started by
	 * playSoundWithKey never appear here.
	 */
	private HashMap<String, SoundInfo> m_soundPlayingList;
	
	private boolean m_isPaused;
	/**
	 * True while a SoundPool load is in flight; loadSoundWithKey queues instead of loading, and
	 * onLoadComplete clears it.
	 */
	private boolean m_isSoundPoolBusy;
	
	/**
	 * Starts at 0.0 like any float field until setFxVolume sets it; each effect's left and right
	 * volume is derived from it.
	 */
	private float m_fxVolume;
	private float m_musicVolume;
	
	private Vector<SoundLoadingData> m_pendingSoundsList;
	
	/**
	 * Volatile so the unlocked null test in getInstance sees a fully built instance from any
	 * thread.
	 */
	private static volatile SoundManager m_instance = null;
	
	private SoundManager(){	   
	   m_fxSoundPool		= new SoundPool(MAX_STREAMS, STREAM_MUSIC, 0);

	   m_musicPlayer		= new MediaPlayer();
	   m_musicLibrary  		= new HashMap<String, String>();
	   m_soundLibrary  		= new HashMap<String, Integer>();
	   m_soundPlayingList	= new HashMap<String, SoundInfo>();
	   m_isPaused			= false;
	   m_isSoundPoolBusy	= false;
	   
	   m_pendingSoundsList	= new Vector<SoundLoadingData>();
	}
	
	/**
	 * Created lazily; the second null check under the class lock keeps two racing threads from
	 * each building an instance.
	 */
	public static SoundManager getInstance(){
		if( m_instance == null ){
			synchronized (SoundManager.class) {
				if( m_instance == null ){
					m_instance = new SoundManager();
				}
			}
		}
		return m_instance;
	}

	public AssetManager getAssetManager(){
		// Needs GameActivity.m_gameActivity to be set; every sound and music open goes through
		// here.
		return GameActivity.m_gameActivity.getAssetMgr();
	}
	
	public float getFxVolume() {
		return m_fxVolume;
	}

	public void setFxVolume(float fxVolume) {
		this.m_fxVolume = fxVolume;
	}

	public float getMusicVolume() {
		return m_musicVolume;
	}

	public void setMusicVolume(float musicVolume) {
		this.m_musicVolume = musicVolume;
		// Applies at once to the current player, with both channels set equally.
		m_musicPlayer.setVolume(musicVolume, musicVolume);
	}
	
	public void loadBackgroundMusicWithKey( String key, String fileName, String type ){
		// For example, ("theme", "music/theme", "mp3") stores "music/theme.mp3"; a repeated key
		// replaces the earlier file name.
		m_musicLibrary.put( key, fileName + "." + type );
	}
	
	public void loadSoundWithKey( String key, String fileName, String type ){
		Log.d("SoundManager", "Trying to LOAD sound " + fileName+"."+type );
		AssetFileDescriptor afd;
		
		// A key already present is ignored, so a reload never replaces its sample; queued
		// duplicates are filtered here when they are replayed from the pending list.
		if( !m_soundLibrary.containsKey( key ) ){
			if( m_isSoundPoolBusy ){
				Log.d("SoundManager", "...SoundPool is busy, so adding it to the PENDING list." );
				m_pendingSoundsList.add( new SoundLoadingData( key, fileName, type ) );
			}else{
				try {
					afd = getAssetManager().openFd(fileName+"."+type);
					// The sample ID is stored at once, although the sample only finishes loading
					// when onLoadComplete fires.
					Integer soundID = m_fxSoundPool.load(afd, 1);

					m_soundLibrary.put( key, soundID );
					m_fxSoundPool.setOnLoadCompleteListener(this);
					afd.close();
					// Marks the pool busy so further requests wait in the pending list until
					// onLoadComplete.
					m_isSoundPoolBusy = true;
					
				} catch (IOException e) {
					Log.e("SoundManager", "loadSoundWithKey key:" + key + " : exception=" + e.getClass() + ", message=" + e.getMessage(), e);
					e.printStackTrace();
					// After a failed open the pool stays free, so onLoadComplete's drain loop
					// moves straight on to the next pending sound.
					m_isSoundPoolBusy = false;
				}
			}
		}
	}
	
	public void playMusicWithKey( String key, int repeatCount ){
		AssetFileDescriptor afd = null;
		try {
			if( m_musicLibrary.containsKey(key) ){
				// Each play reopens the asset and prepares the player synchronously, replacing
				// whatever was playing.
				afd = getAssetManager().openFd(m_musicLibrary.get(key));
				m_musicPlayer.reset();
				m_musicPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				m_musicPlayer.prepare();
				// Only -1 loops forever; every other count plays once.
				m_musicPlayer.setLooping(repeatCount == -1);
				m_musicPlayer.start();
				m_musicPlayer.setOnCompletionListener(this);
				afd.close();
			}

		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			Log.e("SoundManager", "playMusicWithKey key:" + key + " : exception=" + e.getClass() + ", message=" + e.getMessage(), e);
		}
		// Closes the descriptor here as well, so it is released when an exception skipped the
		// close inside the try.
		if( afd != null ){
			try {
				afd.close();
			} catch (IOException e) {
				Log.e("SoundManager", "playMusicWithKey - close file descriptor key:" + key + " : exception=" + e.getClass() + ", message=" + e.getMessage(), e);
			}
		}
	}
	
	public void playSound( String key, boolean loop ){
		if( loop ){
			Log.d("SoundManager", "Trying to PLAY sound '"+key+"' with LOOP");
		}else{
			Log.d("SoundManager", "Trying to PLAY sound '"+key+"'");
		}
		try {
			if( m_soundLibrary.get(key) != null ){
				// A loop value of -1 repeats until stopped and 0 plays once; both channels use
				// m_fxVolume at rate 1.0.
				int streamID = m_fxSoundPool.play(m_soundLibrary.get(key), m_fxVolume, m_fxVolume, 1, (loop?-1:0), 1.0f);
				// Only one stream is remembered per key. Example: if "engine" is playing looped
				// and is played again, the first stream is stopped and the new one is tracked; a
				// non-looping earlier stream is left to finish but is no longer tracked.
				if( !m_soundPlayingList.containsKey(key) ){
					m_soundPlayingList.put( key, new SoundInfo( streamID, loop ) );
				}else{
					SoundInfo prevSoundInfo = m_soundPlayingList.get(key);
					if( prevSoundInfo.looping ){
						m_fxSoundPool.stop( prevSoundInfo.streamID );
					}
					m_soundPlayingList.remove(key);
					m_soundPlayingList.put( key, new SoundInfo( streamID, loop ) );
				}
			}
		} catch (Exception e) {
			Log.e("SoundManager", "playSound key:" + key + " : exception=" + e.getClass() + ", message=" + e.getMessage(), e);
		}
	}
	
	/**
	 * The new stream's ID is not recorded, so stopSoundWithKey, stopAllSounds and
	 * stopAllLoopingSounds never reach it. gain scales the effect volume: with 0.8 and 0.5, each
	 * channel gets 0.4.
	 */
	public void playSoundWithKey( String key, float gain, float pitch, boolean loop, int soundID ){
		try {
			if( m_soundLibrary.containsKey(key) ){
				m_fxSoundPool.play(m_soundLibrary.get(key), m_fxVolume * gain, m_fxVolume * gain, 1, (loop?-1:0), pitch);
			}else{
				Log.d("Sound", "Sound with key "+key+" not loaded, still its played");
			}

		} catch (Exception e) {
			Log.e("SoundManager", "playSoundWithKey key:" + key + " : exception=" + e.getClass() + ", message=" + e.getMessage(), e);
		}
	}
	
	public void stopMusic(){
		m_musicPlayer.stop();
	}
	
	public void pauseMusic(){
		// The flag makes a repeated pause harmless and lets resumeMusic restart only music paused
		// here, not music ended by stopMusic.
		if( !m_isPaused ){
			m_isPaused = true;
			m_musicPlayer.pause();
		}
	}
	
	public void resumeMusic(){
		if( m_isPaused ){
			m_musicPlayer.start();
			m_isPaused = false;
		}
	}
	
	public void stopSoundWithKey(String key){
		Log.d("SoundManager", "Trying to STOP sound '"+key+"'");
		if( m_soundPlayingList.containsKey(key) ){
	        m_fxSoundPool.stop( m_soundPlayingList.get(key).streamID );
	        m_soundPlayingList.remove(key);
		}else{
			Log.d("SoundManager", "...could not stop sound '"+key+"'");
		}
	}
	
	public void stopAllSounds(){
		Map.Entry<String, SoundInfo> entry;
		// Removing through the iterator lets entries be dropped during the loop without a
		// ConcurrentModificationException.
		Iterator<Map.Entry<String, SoundInfo>> it = m_soundPlayingList.entrySet().iterator();
		while (it.hasNext()){
			entry = it.next();
			m_fxSoundPool.stop( entry.getValue().streamID );
			it.remove();
		}
	}
	
	public void stopAllLoopingSounds(){
		Map.Entry<String, SoundInfo> entry;
		Iterator<Map.Entry<String, SoundInfo>> it = m_soundPlayingList.entrySet().iterator();
		while (it.hasNext()){
			entry = it.next();
			SoundInfo sinfo = entry.getValue();
			// Non-looping entries stay in the map even when their stream may already have ended.
			if( sinfo.looping ){
				m_fxSoundPool.stop( sinfo.streamID );
				it.remove();
			}
		}
	}
	
	public void pauseAllSounds(){
		// Pauses every active effect stream, tracked or not; resumeAllSounds resumes only the
		// streams paused this way.
		m_fxSoundPool.autoPause();
	}
	
	public void resumeAllSounds(){
		m_fxSoundPool.autoResume();
	}
	
	/**
	 * Stream ID and looping flag of a tracked effect.
	 */
	private class SoundInfo{
		public Integer streamID;
		public boolean looping;
		
		public SoundInfo( Integer _streamID, boolean _looping ){
			streamID = _streamID;
			looping = _looping;
		}
	}
	
	/**
	 * A queued load request, replayed through loadSoundWithKey in onLoadComplete.
	 */
	private class SoundLoadingData{
		public String key;
		public String fileName;
		public String type;
		
		public SoundLoadingData( String _key, String _fileName, String _type ){
			key = _key;
			fileName = _fileName;
			type = _type;
		}
	}

	@Override
	public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
		Log.d("SoundManager", "onLoadComplete!");
		
		m_isSoundPoolBusy = false;
		
		while( !m_isSoundPoolBusy && !m_pendingSoundsList.isEmpty() ){
			Log.d("SoundManager", "...Requesting a pending sound ("+m_pendingSoundsList.size()+" left)..." );
			
			SoundLoadingData data = m_pendingSoundsList.elementAt(0);
			loadSoundWithKey(data.key, data.fileName, data.type);
			// The entry is removed only after the call; the pool is free during that call, so
			// loadSoundWithKey loads the sound directly instead of queueing it again.
			m_pendingSoundsList.remove(0);
		}
		
		if( m_pendingSoundsList.isEmpty() ){
			Log.d("SoundManager", "ALL PENDING SOUNDS LOADED!!! :D" );
		}
	}

	@Override
	public void onCompletion(MediaPlayer mPlayer) {
	}
}
