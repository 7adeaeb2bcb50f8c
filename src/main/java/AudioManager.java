/*
 * Plays one WAV sound effect and a looping MIDI menu tune through the Mobile Media API, and
 * vibrates the device, each gated by static enable flags and volume levels. The players are static
 * and shared, so the one instance registered as PlayerListener closes each player and forgets it
 * as its events arrive. playSound starts a new effect only when no effect player is open or when
 * the request's priority is higher than the one last started. startWorker passes a kind, id and
 * priority to a SoundWorker thread and drops requests while that thread is still alive.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class AudioManager implements PlayerListener {
    public static boolean soundEnabled;
    public static byte    soundVolume;
    private static String       resourceName;
    private static Player       musicPlayer = null;
    public static boolean       musicEnabled;
    public static byte          musicVolume;
    static boolean vibrationEnabled;
    private static Player	    sfxPlayer  = null;
    private static InputStream	soundStream = null;
    private static Thread	    workerThread = null;
    
    /**
     * A value of -1 makes playerUpdate rewind and restart the music at end of media instead of
     * closing it; reset sets it.
     */
    private static int loopFlag;
    private static int  currentSoundId = -1;
    /**
     * Priority of the effect last started; while sfxPlayer is open, requests at this priority or
     * lower are dropped.
     */
    private static int 	 playPriority = 0;
    
    AudioManager() { sfxPlayer  =  null; }
    
    /**
     * For the effect player, end of media closes it and clears the reference at once, a stop only
     * closes it, and the CLOSED event clears the reference so playSound builds a fresh player.
     */
    public final void playerUpdate(Player player, String event, Object eventData) {
        if (player == sfxPlayer) {
            if (event.compareTo(PlayerListener.END_OF_MEDIA) == 0) {
                { sfxPlayer.close(); sfxPlayer =  null; }
	        }
	        else if (event.compareTo(PlayerListener.STOPPED) == 0) {
                { sfxPlayer.close(); }
            }
	        else if (event.compareTo(PlayerListener.CLOSED) == 0) {
                { sfxPlayer =  null; }
		    }
	    }
        if (player == musicPlayer){
            if (event.compareTo(PlayerListener.END_OF_MEDIA) == 0){
                // In looping mode the tune is rewound and the volume reapplied before restarting;
                // errors are swallowed.
                if (loopFlag == -1) {
                    try {
                        { musicPlayer.setMediaTime(0); setMusicVolume(musicVolume); musicPlayer.start(); }
                    } catch (Exception e) { }
                    return;
                }
                { musicPlayer.close(); }
                return;
            }
            // A stop closes the music player; the reference is cleared when the CLOSED event
            // follows.
            if (event.compareTo(PlayerListener.STOPPED) == 0){{ musicPlayer.close(); }return;}
            if (event.compareTo(PlayerListener.CLOSED) == 0) musicPlayer = null;
        }
    }
    
    public final void startWorker(int kind, int soundId, int priority) {
        // Only one worker runs at a time; a request made while the previous one is alive is
        // ignored, not queued.
        if (workerThread != null && workerThread.isAlive())
            return;
        workerThread = null;
        (workerThread = new SoundWorker(this, kind, soundId, priority)).start();
        // Gives the new thread a chance to run before the caller continues.
        Thread.yield();
    }
    
    /**
     * Clears the field even when close throws, so the next call starts without a stream.
     */
    private static void closeStream() {
        if( soundStream == null ) return;
        try{ soundStream.close(); }
        catch(Throwable e){}
        soundStream = null;
        System.gc();	
    }
    
    final void playSound(int soundId, int priority) {
        if(AudioManager.soundEnabled == false ) return;
	    // Only soundId 1 names a resource.
	    resourceName = soundId == 1 ? "/d.wav" : "";
		closeStream();
        String format;
        try {
        // With playPriority 2 and an effect still open, a request of priority 2 returns here and
        // one of priority 3 goes on.
        if(sfxPlayer != null && priority <= playPriority)return;
        // stopPlayer does not return until the player has left STARTED.
        stopPlayer(sfxPlayer);    // stop the sound player
        // A prefetched player for a different sound is closed; playerUpdate clears the reference
        // on CLOSED.
        if(sfxPlayer != null && currentSoundId != soundId){
            if(sfxPlayer.getState() == Player.PREFETCHED) sfxPlayer.close();
        }
        if(sfxPlayer == null){
            format = "audio/x-wav";
			soundStream = getClass().getResourceAsStream(resourceName);
            sfxPlayer = Manager.createPlayer(soundStream , format );
            sfxPlayer.addPlayerListener(this);
            sfxPlayer.realize();
            sfxPlayer.prefetch();
        }
        int state = sfxPlayer.getState();
        // A player that did not reach PREFETCHED is dropped so the next call builds a new one.
        if(state != Player.PREFETCHED){
            sfxPlayer = null;
			closeStream();
			return;
		}
		VolumeControl volume = (VolumeControl)sfxPlayer.getControl("VolumeControl");
		volume.setLevel(AudioManager.soundVolume);
        sfxPlayer.start();
        // Recorded only after a successful start, so a failed attempt keeps the previous priority
        // and id.
        playPriority = priority;
        currentSoundId = soundId;
        } catch(Throwable e) {
            System.out.println("playSound Exception ...");
            System.out.println(e.toString());
        }
		// Reached on both the success and the error path, so the stream opened here is released
		// either way.
		closeStream();
    }
    
    /**
     * MMAPI volume levels run from 0 to 100.
     */
    public static void setMusicVolume(int level) {
    	if (musicPlayer != null) {
            VolumeControl volume = (VolumeControl)musicPlayer.getControl("VolumeControl");
            volume.setLevel(level);
        }
    }
    
    /**
     * Duration is in milliseconds; failures are ignored.
     */
    static void vibrate(int duration) {
    	if(vibrationEnabled == false)return;
        try {
            Display.getDisplay(GomokuMidlet.instance).vibrate(duration);
        } catch(Throwable _ex) {}
	}
    
    /**
     * Deallocates and clears the reference directly, so reset does not wait for a CLOSED event
     * before building a new player.
     */
    static void stopMusic() {
    	try{
	    	if(musicPlayer != null) {
	            {
		            musicPlayer.stop();  // stop
		            musicPlayer.deallocate(); // clean up buffers
		            musicPlayer = null;
				}
	        }
    	}
    	catch(Throwable _ex) {}
    }
    
    /**
    * Stop a player
    * @param player the player to stop
    */
    private static void stopPlayer(Player player) {
        // A null player is ignored; only a started player needs stop.
        if(player != null) {
        	if( player.getState() == Player.STARTED) {
                try{ player.stop(); } catch(Throwable e) { System.out.println(e); }    
            }
            // wait until the player has left the started state
            while( player.getState() == Player.STARTED) {}
        }
    }
    
    /**
     * Stops the music, then asks the worker for kind 0, sound 1 at priority 0.
     */
    final void refreshSound() {
		stopMusic();
        startWorker(0,1,0);
    }
    
	final void reset() {
        // Returns while the tune is already playing, so repeated calls do not restart it.
        boolean playing = (musicPlayer != null) ? ((musicPlayer.getState() & Player.STARTED) == Player.STARTED) : false;
        if(playing) return;
		int loopCount = -1;
        String resourceName = "/menu.mid";
		if(AudioManager.musicEnabled == false) return;
		stopMusic();
		try {
            stopPlayer(sfxPlayer);
            String type = "audio/midi";
            { musicPlayer = Manager.createPlayer(getClass().getResourceAsStream(resourceName), type);
            musicPlayer.realize();
	        musicPlayer.prefetch(); // prefetch the player
	        AudioManager.setMusicVolume(AudioManager.musicVolume);
	        // A loop count of -1 repeats indefinitely; loopFlag also makes playerUpdate restart
	        // the tune at end of media.
	        loopFlag = -1;
	        musicPlayer.setLoopCount(loopCount);
	        musicPlayer.start(); }
		} catch(Throwable e) {
			System.out.println(e.toString());
		}

	}
}
