package doe2.android;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.util.ArrayList;

public class Sound
{
	public static AudioManager audioManager;
	
	public static ArrayList<String> soundPaths = new ArrayList<String>();
	public static ArrayList<Integer> soundIds = new ArrayList<Integer>();
	
	public static SoundPool soundPool = null;
	public static MediaPlayer musicPlayer = null;
	
	public static String currentMusicPath = "";
	
	/**
	 * Returns the cached id for a path loaded before, otherwise a new SoundPool id. Any exception,
	 * such as a missing asset, gives -1.
	 */
	public static int load(String path)
	{
		int soundId = 0;
		AssetFileDescriptor assetFileDescriptor;

		try
		{
			// The pool, with up to 10 streams, and audioManager are created on the first load, so
			// play must not run before a load.
			if(soundPool == null)
			{
				audioManager = (AudioManager)DOE2Activity.context.getSystemService(Context.AUDIO_SERVICE);
				
				// ALERT!!!!!!!!!!!!!!!!!!!!!!!!!
				// FOR THE SUPER SERIOUS FUTURE
				//    Don't use deprecated!
				soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
			}

			//seeing if I have the sound and if I do, I will return the appropriate id; also, the path names MUST be completely the same for it to work
			for(int i = 0; i < soundPaths.size(); i++)
			{
				if(soundPaths.get(i).equals(path))
					return soundIds.get(i);
			}

			//getting the sound. If the file is not found, I will return -1 which is an error id and will fail silently
			assetFileDescriptor = DOE2Activity.context.getAssets().openFd(path);

			//loading the sound for the id
			soundId = soundPool.load(assetFileDescriptor, 1);
			//closing it
			assetFileDescriptor.close();

			//IDs - gotta keep track of them
			soundIds.add(soundId);
			//And the paths
			soundPaths.add(path);

			return soundId;
		}
		catch(Exception e)
		{
			return -1;
		}

	}
	
	/**
	 * Removes every entry with this id, and i-- keeps the next element from being skipped after a
	 * removal.
	 */
	public static void unload(int soundId)
	{
		//Removing the soundID and its path
		try
		{
			for(int i = 0; i < soundIds.size(); i++)
			{
				if(soundIds.get(i) == soundId)
				{
					soundPool.unload(soundId);
					soundPaths.remove(i);
					soundIds.remove(i);
					i--;
				}
			}
		}
		catch(Exception e){}
	}
	
	/**
	 * Affects only the music player, so sound effects keep their volume.
	 */
	public static void setMute(Boolean active)
	{
		if(musicPlayer != null)
		{
			if(active)
				musicPlayer.setVolume(0, 0);
			else
				musicPlayer.setVolume(1, 1);
		}
	}

	// Releasing the sound resources is currently disabled
	public static void killSound()
	{
		if(musicPlayer != null && musicPlayer.isPlaying())
		{
		}

		if(soundPool != null)
		{
		}

		if(audioManager != null)
		{
		}
	}
	
	public static void playMusic(String path)
	{
		AssetFileDescriptor assetFileDescriptor;

		try
		{

			// The same path again leaves the current track playing instead of restarting it.
			if(currentMusicPath.equals(path) == false)
			{
				if(musicPlayer == null)
				{
					musicPlayer = new MediaPlayer();
				}
				else
				{
					// reset returns the player to idle from any state, paused, stopped or failed, so
					// setDataSource can be called again.
					if(musicPlayer.isPlaying())
						musicPlayer.stop();
					musicPlayer.reset();
				}

				//getting the music. If the file is not found, this fails silently
				assetFileDescriptor = DOE2Activity.context.getAssets().openFd(path);

				musicPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
				assetFileDescriptor.close();

				musicPlayer.prepare();

				musicPlayer.setVolume(1, 1);
				musicPlayer.setLooping(true);

				musicPlayer.start();

				// Recorded only after start succeeds, so a path that failed is tried again on the
				// next call.
				currentMusicPath = path;
			}
		}
		catch(Exception e){}
	}
	
	public static void play(int soundID)
	{
		float volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

		soundPool.play(soundID, volume, volume, 1, 0, 1.0f);
	}
}
