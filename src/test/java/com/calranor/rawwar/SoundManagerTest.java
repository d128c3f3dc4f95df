/*
 * Checks SoundManager's queued effect loading, effect tracking by key and music control, reading
 * its private maps and player by reflection and its progress from log lines under the SoundManager
 * tag. setUp installs music playback in the host, launches the game, takes the shared instance,
 * stops all sounds and clears the log, so each test starts with nothing playing and an empty log.
 * Because the instance is shared, keys loaded in one test stay loaded in later ones.
 */
package com.calranor.rawwar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import engine.Host;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Sound with the asset click.wav that the tests ship, over Robolectric's SoundPool and MediaPlayer. */
@RunWith(RobolectricTestRunner.class)
public class SoundManagerTest
{
    private SoundManager m_sounds;

    @Before
    public void setUp() throws Exception
    {
        Host.installMusicPlayback();
        GameActivityTest.launchGame();
        m_sounds = SoundManager.getInstance();
        m_sounds.stopAllSounds();
        ShadowLog.clear();
    }

    private Object field(String name) throws Exception
    {
        // Reads a private field of the shared instance by name, so a renamed field makes these
        // tests throw.
        Field field = SoundManager.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(m_sounds);
    }

    private boolean logged(String message)
    {
        return ShadowLog.getLogsForTag("SoundManager").stream().anyMatch(log -> log.msg.startsWith(message));
    }

    @Test
    public void loadsQueueWhileOneIsInFlightAndDrainOnCompletion() throws Exception
    {
        // A nanoTime suffix keeps these keys from being already loaded in the shared instance by
        // an earlier test.
        String key = "q" + System.nanoTime();
        m_sounds.loadSoundWithKey(key + "a", "click", "wav");
        m_sounds.loadSoundWithKey(key + "b", "click", "wav");
        m_sounds.loadSoundWithKey(key + "c", "click", "wav");
        // Only one load runs at a time: later ones are queued with a busy message and are not yet
        // in the library.
        assertTrue(logged("...SoundPool is busy"));
        assertFalse(((Map<?, ?>) field("m_soundLibrary")).containsKey(key + "b"));

        // Each finished load starts the next one waiting.
        Host.settle();
        // After the first load finishes, the next request reports two still waiting, and settling
        // drains the queue down to the last key.
        assertTrue(logged("...Requesting a pending sound (2 left)"));
        assertTrue(((Map<?, ?>) field("m_soundLibrary")).containsKey(key + "c"));
        assertTrue(logged("ALL PENDING SOUNDS LOADED"));
    }

    @Test
    public void effectsAreTrackedByKeyAndStopped() throws Exception
    {
        m_sounds.loadSoundWithKey("click", "click", "wav");
        m_sounds.loadSoundWithKey("loop", "click", "wav");
        Host.settle();
        Map<?, ?> playing = (Map<?, ?>) field("m_soundPlayingList");

        m_sounds.playSound("click", false);
        m_sounds.playSound("loop", true);
        // A key never loaded plays nothing, so only click and loop are tracked.
        m_sounds.playSound("unknown", false);
        assertEquals(2, playing.size());
        // Only looping sounds stop here; the one-shot click stays tracked until stopped by its
        // key.
        m_sounds.stopAllLoopingSounds();
        assertEquals(java.util.Set.of("click"), playing.keySet());
        m_sounds.stopSoundWithKey("click");
        assertTrue(playing.isEmpty());

        m_sounds.playSound("click", false);
        m_sounds.playSound("loop", true);
        m_sounds.stopAllSounds();
        assertTrue(playing.isEmpty());
    }

    @Test
    public void musicPlaysLoopsPausesResumesAndStops() throws Exception
    {
        // The shadow is taken once, so the later checks assume the same MediaPlayer is reused for
        // loading and playing.
        ShadowMediaPlayer player = shadowOf((MediaPlayer) field("m_musicPlayer"));
        m_sounds.setMusicVolume(0.5f);
        m_sounds.loadBackgroundMusicWithKey("theme", "click", "wav");

        // A loop count of -1 makes the player loop, as the isLooping check confirms.
        m_sounds.playMusicWithKey("theme", -1);
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        assertTrue(((MediaPlayer) field("m_musicPlayer")).isLooping());
        // The 0.5 volume set before loading shows on the player's left channel once music starts.
        assertEquals(0.5f, player.getLeftVolume(), 0.0f);

        m_sounds.pauseMusic();
        assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());
        m_sounds.resumeMusic();
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        m_sounds.stopMusic();
        assertEquals(ShadowMediaPlayer.State.STOPPED, player.getState());
    }
}
