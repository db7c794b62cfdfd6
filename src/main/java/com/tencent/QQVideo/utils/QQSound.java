/*
 * Plays the app's seven short UI sounds through one shared SoundPool. init loads each sound
 * resource once and maps each SOUND_ constant to the pool's sample ID; playing before init does
 * nothing. The one-argument play fires a sound at full volume with no loop and no tracking. The
 * three-argument form stops any earlier tracked stream of the same sound, then records the new
 * stream so stop can end it.
 */
package com.tencent.QQVideo.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.tencent.QQVideo.R;

import java.util.HashMap;

public class QQSound {

	final static public int SOUND_A_OK = 1;
	final static public int SOUND_B_POSITION = 2;
	final static public int SOUND_C_WEAKNOTICE = 3;
	final static public int SOUND_D_STRONGNOTICE = 4;
	final static public int SOUND_E_CALLOUT = 5;
	final static public int SOUND_F_RECVCALL = 6;
	final static public int SOUND_G_NEXTPAGE = 7;
	
	private static SoundPool soundPool = null;
	private static HashMap<Integer, Integer> soundPoolMap = null;
    private static HashMap<Integer, Integer> streamPoolMap = null;
    
	/**
	 * All state is static, so the instance returned here shares the same pool as the static
	 * methods.
	 */
	private static QQSound sharedQQMediaManager = null;

	public static QQSound getInstance() {
		if (sharedQQMediaManager == null) {
			sharedQQMediaManager = new QQSound();
		}
		return sharedQQMediaManager;
	}

	public static void init(Context context) {

		// Loads only if either field is still null, so repeated init calls do not reload the
		// sounds.
		if (soundPool == null || soundPoolMap == null) {
			// Allows at most 7 simultaneous streams on the music stream. SoundPool loads
			// asynchronously, so a play issued right after init may find a sample not yet ready.
			soundPool = new SoundPool(7, AudioManager.STREAM_MUSIC, 100);

			soundPoolMap = new HashMap<Integer, Integer>();

			soundPoolMap.put(SOUND_A_OK, soundPool.load(context, R.raw.sa, 1));
			soundPoolMap.put(SOUND_B_POSITION, soundPool.load(context, R.raw.sb, 1));
			soundPoolMap.put(SOUND_C_WEAKNOTICE, soundPool.load(context, R.raw.sc, 1));
			soundPoolMap.put(SOUND_D_STRONGNOTICE, soundPool.load(context, R.raw.sd, 1));
			soundPoolMap.put(SOUND_E_CALLOUT, soundPool.load(context, R.raw.se, 1));
			soundPoolMap.put(SOUND_F_RECVCALL, soundPool.load(context, R.raw.sh, 1));
			soundPoolMap.put(SOUND_G_NEXTPAGE, soundPool.load(context, R.raw.sg, 1));
		}

	}

	public static void play(int soundID) {
		if (soundPool != null && soundPoolMap != null) {
			// soundID must be one of the SOUND_ constants loaded by init, because the map value is
			// unboxed to an int sample ID.
			soundPool.play(soundPoolMap.get(soundID), 1, 1, 1,
					0, 1);
		}
	}
	
	public static void play(int soundID, float volume, int loop) {
		if (soundPool != null && soundPoolMap != null) {
			if (streamPoolMap == null) {
				streamPoolMap = new HashMap<Integer, Integer>();
			}
			// Stopping first keeps at most one tracked stream per sound, so replaying a looping
			// sound does not leave the earlier loop running untracked.
			stop(soundID);
			int streamID = soundPool.play(soundPoolMap.get(soundID),
					volume, volume, 1, loop, 1);
			// SoundPool returns 0 when it cannot start a stream, so a failed play leaves nothing
			// tracked.
			if (streamID != 0) {
				streamPoolMap.put(soundID, streamID);
			}
		}
	}
	
	public static void stop(int soundID) {
		if (streamPoolMap != null) {
			// remove both fetches and forgets the stream, so a second stop for the same sound does
			// nothing. Streams started by the one-argument play never enter the map and cannot be
			// stopped here.
			Integer streamID = streamPoolMap.remove(soundID);
			if (streamID != null) {
				soundPool.stop(streamID);
			}
		}

	}
	
}
